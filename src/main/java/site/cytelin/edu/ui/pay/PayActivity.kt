/*
 * Shows a checkout screen for a chosen list of courses, lets the user apply one coupon and pick a
 * payment option, then creates an order and completes payment. The course list arrives through
 * chooseList, and the coupon screen's result updates minPrice or percentPrice, which updatePrice
 * folds into the totals. Tapping pay reads the radio group through toPayArgs. payWith then creates
 * the order on the server and picks the scan dialog or PayUtils depending on which response field
 * is filled. Only a reported code of 0 leads to handlePaySuccess.
 */
package site.cytelin.edu.ui.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.drakeet.multitype.MultiTypeAdapter
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.navigationAndFinish
import site.cytelin.edu.services.api.vo.CouponData
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.dialogs.runIO
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext

class PayActivity : CoreActivity() {

    /**
     * Filled from the "payList" intent extra, which the injector class parses as a serialized
     * list; if it is null or empty, onCreate closes the screen.
     */
    @JvmField
    @Autowired(name = "payList")
    var chooseList: List<UnitCourseModel>? = null

    private val payListAdapter by lazy {
        MultiTypeAdapter().apply {
            register(UnitCourseModel::class.java, PayCourseItemBinder())
        }
    }

    /**
     * Fixed amount subtracted from the price sum, set by a type-1 coupon; zero means no deduction.
     */
    private var minPrice: BigDecimal = BigDecimal(0)
    /**
     * Factor that the reduced sum is multiplied by, set by a type-2 coupon; one means no change.
     */
    private var percentPrice: BigDecimal = BigDecimal(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        topBarHelper.setTitle("付款")
        val payList: RecyclerView = findViewById(R.id.payList)
        payList.isNestedScrollingEnabled = false
        payList.adapter = payListAdapter
        // The list is checked after the adapter is attached but before items are set. An empty or
        // missing selection shows a hint and closes the screen before any click listener is wired.
        if (chooseList.isNullOrEmpty()) {
            toast("请选择你要付款的课程")
            finish()
            return
        }
        payListAdapter.items = chooseList!!
        findViewById<TextView>(R.id.payAction).setOnClickListener {
            val group = findViewById<RadioGroup>(R.id.payOptions)
            // payArgs[0] is sent as the pay terminal and payArgs[1] as the pay way.
            val payArgs = group.toPayArgs()
            payWith(
                    chooseList?.map {
                        it.id
                    }?.toList(), payArgs[0], payArgs[1]
            )
        }
        findViewById<FrameLayout>(R.id.yhjgroup).setOnClickListener {
            // Request code 1001 is matched in onActivityResult to read the chosen coupon back.
            ARouter.getInstance().build("/login/coupon")
                    .withBoolean("choose", true).navigation(this, 1001)
        }
        findViewById<TextView>(R.id.yhjPrice).text = "-￥${minPrice.toPlainString()}"
        updatePrice()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the coupon screen counts; any other result leaves both discounts
        // as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            data?.let {
                // Each coupon type replaces only its own field: a type-1 pick keeps any earlier
                // factor, and a type-2 pick keeps any earlier fixed amount. The label shows just
                // the latest coupon, and a null couponValue changes nothing.
                val coupon = it.getSerializableExtra("coupon") as CouponData
                if (coupon.type == 1) {
                    coupon.couponValue?.let {
                        minPrice = it
                        findViewById<TextView>(R.id.yhjPrice).text = "-￥${minPrice.toPlainString()}"
                    }
                } else if (coupon.type == 2) {
                    coupon.couponValue?.let {
                        percentPrice = it
                        findViewById<TextView>(R.id.yhjPrice).text = "x$percentPrice"
                    }
                }
                // Ends the lambda with Unit, so the if/else-if chain is a statement and not the
                // lambda's result.
                Unit
            }
            updatePrice()
        }
    }

    /**
     * Sums the course prices three times: twice without discounts for the total and product
     * labels, and once with discounts for the amount to pay.
     */
    private fun updatePrice() {
        findViewById<TextView>(R.id.totalPrice).text =
                "合计: ￥${chooseList?.map { it.price }?.let {
                    var sum = BigDecimal.valueOf(0)
                    it.forEach { item ->
                        sum += item
                    }
                    sum
                }}"
        findViewById<TextView>(R.id.productMoney).text =
                "￥${chooseList?.map { it.price }?.let {
                    var sum = BigDecimal.valueOf(0)
                    it.forEach { item ->
                        sum += item
                    }
                    sum
                }}"
        // Fixed discount first, then the percentage coupon, never below zero
        findViewById<TextView>(R.id.payDesc).text = "共 ${chooseList?.size} 项，实付款：￥" +
                (chooseList?.map { it.price }?.let {
                    // Example: prices 30 and 20 with minPrice 10 and percentPrice 0.8 give (50 -
                    // 10) * 0.8 = 32. With minPrice 60 the product is -8, which coerceAtLeast
                    // turns into 0.
                    var sum = BigDecimal.valueOf(0)
                    it.forEach { item ->
                        sum += item
                    }
                    (sum - minPrice) * percentPrice
                })?.coerceAtLeast(BigDecimal.ZERO)
    }

    // Creates the order off the main thread, then pays by scan dialog or PayUtils
    private fun payWith(ids: List<String>?, payTerminal: String?, payWay: String?) {
        launch {
            runIO {
                // Any exception from the order call becomes null, so network and server failures
                // end in the same toast.
                val data = runCatching {
                    apiService.eduServer().courseOrder(
                            UserContext.userName,
                            UserContext.userToken,
                            ids,
                            payTerminal,
                            payWay).data
                }.getOrNull()
                withContext(Dispatchers.Main) {
                    if (data == null) {
                        toast("网络错误")
                        return@withContext
                    }
                    // Response fields are checked in this order: codeUrl, then alidata, then
                    // prepayId. If none is filled, nothing is shown.
                    if (!data.codeUrl.isNullOrBlank()) {
                        // Suspends the coroutine until the scan dialog's callback reports a code,
                        // then resumes it with that value.
                        val code = suspendCancellableCoroutine<Int> { continuation ->
                            PayScanDialog(
                                    data
                            ) {
                                continuation.resumeWith(Result.success(it))
                            }.showNow(supportFragmentManager, "pay-dialog")
                        }
                        if (code != 0) {
                            toast("支付失败")
                        } else {
                            handlePaySuccess()
                        }
                    } else if (!data.alidata.isNullOrBlank()) {
                        // The third argument selects the mode passed to PayUtils; the callback's
                        // code follows the same rule as the dialog, with 0 meaning success.
                        PayUtils.pay(this@PayActivity, data, 0) { _, code ->
                            if (code != 0) {
                                toast("支付失败")
                            } else {
                                handlePaySuccess()
                            }
                        }
                    } else if (!data.prepayId.isNullOrBlank()) {
                        PayUtils.pay(this@PayActivity, data, 2) { _, code ->
                            if (code != 0) {
                                toast("支付失败")
                            } else {
                                handlePaySuccess()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handlePaySuccess() {
        ARouter.getInstance().build("/app/pay/success").navigationAndFinish(this@PayActivity)
    }
}

/**
 * Maps the checked option to the terminal and way values. No selection or an unknown id falls back
 * to the same pair as payFace.
 */
fun RadioGroup.toPayArgs() =
    when (checkedRadioButtonId) {
        R.id.payFace -> arrayOf("1", "2")
        R.id.payAlipay -> arrayOf("2", "1")
        R.id.payWechat -> arrayOf("2", "2")
        else -> arrayOf("1", "2")
    }

/**
 * Asks the server for the order's state. Any thrown error becomes -1, so only a result of exactly
 * 1 returns true; showLoading is passed on to runIO.
 */
suspend fun CoreActivity.checkOrderOk(orderId: String, showLoading: Boolean = true): Boolean {
    return runIO(showLoading) {
        try {
            getApiService().eduServer().orderState(
                UserContext.userName, UserContext.userToken, orderId
            ).result
        } catch (t: Throwable) {
            -1
        }
    }.value == 1
}
