/*
 * Starts an Alipay or WeChat payment and reports to a callback with a PayResult and a code: 0 on
 * success, -1 otherwise. Alipay blocks on an IO thread and answers directly. WeChat only sends a
 * request and parks the callback in pendingCallback, which fires when handleWechatPayResult later
 * gets the response.
 */
package site.cytelin.edu.ui.pay

import android.app.Activity

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.SoftReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import site.cytelin.edu.services.api.vo.PayData

object PayUtils {
    /**
     * Because this is a soft reference, the callback can be collected under memory pressure, and a
     * later WeChat result is then dropped.
     */
    private var pendingCallback:SoftReference<(PayResult?,Int)->Unit>?=null

    suspend fun pay(
        activity: Activity,
        payData: PayData,
        platform: Int,
        resultInvoke: (PayResult?,Int) -> Unit
    ) {

        // Platform 0 is Alipay and 2 is WeChat; any other value returns without calling
        // resultInvoke.
        if (platform == 0) {
            payWithAliPay(activity, payData.alidata?:"", resultInvoke)
        } else if (platform == 2) {
            payWithWeChat(activity, payData, resultInvoke)
        }
    }

    fun handleWechatPayResult(resp: BaseResp) {

        println("微信真实结果"+resp.errCode+" "+resp.errStr)
        pendingCallback?.get()?.let {
            // WeChat errCode 0 maps to the Alipay success status "9000"; for example, errCode -2
            // gives status "-2" and code -1.
            val result = PayResult(if (resp.errCode == 0) "9000" else "${resp.errCode}",resp.errStr)
            if(result.resultStatus == "9000"){
                it(result,0)
            }else{
                it(result,-1)
            }
            // Clearing the reference makes the callback fire at most once.
            pendingCallback?.clear()

        }
    }

    //微信支付
    private fun payWithWeChat(
        activity: Activity,
        payData: PayData,
        resultInvoke: (PayResult?,Int) -> Unit
    ) {
        val wxApi = WXAPIFactory.createWXAPI(activity, payData.appid)
        val sendRes = wxApi?.run {
            registerApp(payData.appid)
            val payReq = PayReq()
            wxApi.run {
                payReq.appId = payData.appid
                payReq.partnerId = payData.partnerid
                payReq.prepayId = payData.prepayId
                payReq.packageValue = "Sign=WXPay"
                payReq.nonceStr = payData.noncestr
                payReq.timeStamp = payData.timestamp
                payReq.sign = payData.sign
                // A failed check is only logged, and the request is still sent.
                if (!payReq.checkArgs()) {
                    println("MicroMsg:  CheckArgs Failed")
                }

                sendReq(payReq)
            }
        }

        pendingCallback?.clear()
        // Only an explicit false fails at once; a null result still stores the callback.
        if(sendRes== false){
            resultInvoke(null,-1)
            return
        }
        // 保存回调，等待 handleWechatPayResult 收到微信的支付结果
        pendingCallback  = SoftReference(resultInvoke)

    }

    // 使用支付宝SDK提供的实例进行支付
    // 拉起支付宝进行支付操作
    suspend fun payWithAliPay(
        activity: Activity,
        payStr: String,
        resultInvoke: (PayResult?,Int) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            runCatching {
                // payV2 blocks, hence the IO dispatcher; any exception becomes a null result that
                // is reported with -1.
                PayResult(PayTask(activity).payV2(payStr.replace("+", "%20"), true))
            }.getOrNull()

        }.let {

            if (it?.resultStatus == "9000") {
                resultInvoke(it,0)
            } else {

                resultInvoke(it,-1)

            }

        }


    }
}
