/*
 * Shows a payment QR code with its amount and polls the order's state while the dialog is visible.
 * The view is filled from payOption in onViewCreated. onResume starts a five-second polling timer
 * and onPause stops it, so polling runs only between those calls. When a poll returns state 1, the
 * dialog closes through dismissWithoutResult and reports 0 to payCb. Closing by cancel or dismiss
 * reports -1.
 */
package site.cytelin.edu.ui.pay

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import site.cytelin.edu.R
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.services.api.vo.PayData
import site.cytelin.edu.ui.dialogs.BaseDialog
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.utils.QRCodeUtil

/**
 * 支付扫码提示框
 * @param payOption 支付信息（二维码支付链接、金额、订单号）
 * @param payCb 支付回调 参数可能值为 0，-1；0表示支付成功，-1表示支付失败或关闭对话框
 */
class PayScanDialog(private val payOption: PayData,private val payCb : (Int)->Unit): BaseDialog() {
    /**
     * Null until the first onResume, replaced on each resume and cancelled in onPause.
     */
    private var queryTimer : Timer?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pay_scan,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The payment link codeUrl is rendered as a 400 by 400 bitmap.
        requireView().findViewById<ImageView>(R.id.qrView).setImageBitmap(QRCodeUtil.createQRCodeBitmap(payOption.codeUrl,400,400))
        val money = requireView().findViewById<TextView>(R.id.money)
        // price is divided by 100 and shown with two decimals, so 1999 becomes ￥19.99.
        money.text = "￥"+BigDecimal(payOption.price).divide(BigDecimal(100)).toFloat().run {
            "%.02f".format(this)
        }
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    private fun startTimer(){
        // Cancelling any earlier timer first keeps repeated resumes from leaving two pollers
        // running.
        runCatching {
            queryTimer?.cancel()
            queryTimer?.purge()
        }
        // A daemon thread, so the timer does not keep the process alive.
        queryTimer = Timer("query-Timer",true)
        queryTimer?.scheduleAtFixedRate(object :TimerTask(){
            override fun run() {
                //启动一个协程
                launch {
                    //执行查询，如果已支付，则关闭对话框并执行payCb
                    val result = runCatching {
                        getApiService().eduServer().orderState(userName = UserContext.userName,UserContext.userToken,payOption.orderid).result
                    }
                    // A failed request falls back to -1 and counts as not paid, so the next tick
                    // retries. Only state 1 counts as paid.
                    if(result.getOrDefault(-1) == 1){
                        //订单已支付
                        launch {
                            // Calling super.dismiss skips the overridden dismiss, so payCb
                            // receives 0 alone instead of -1 first.
                            dismissWithoutResult()
                            payCb(0)

                        }
                    }

                }
            }

        },0,5000)
    }

    fun dismissWithoutResult() {
        super.dismiss()
    }




    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A cancel, such as a back press, reports -1.
        payCb(-1)
    }

    override fun dismiss() {
        super.dismiss()
        payCb(-1)
    }

    override fun onPause() {
        super.onPause()
        // Polling stops while the dialog is hidden; onResume restarts it.
        runCatching {
            queryTimer?.cancel()
            queryTimer?.purge()
        }
    }
}
