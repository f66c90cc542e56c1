/*
 * Lists the user's coupons and, when started with the boolean extra "choose", returns the tapped
 * coupon to the caller. loadData calls listCoupon through runIO with the user's name and token,
 * then switches between loading, empty, content and error states.
 */
package site.cytelin.edu.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.coroutines.launch
import java.io.Serializable
import site.cytelin.edu.core.LoaderListActivity
import site.cytelin.edu.services.api.vo.CouponData
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.binders.CouponItemBinder
import site.cytelin.edu.ui.dialogs.runIO
import site.cytelin.edu.user.UserContext

class CouponActivity : LoaderListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("优惠券")
        requestData()
    }

    override fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        val adapter = super.configAdapter(createAdapter)
        adapter.register(CouponData::class.java,
            CouponItemBinder(
                fun(coupon) {
                    // Reads the intent that started this activity; outside choose mode, tapping a
                    // coupon has no effect.
                    val isChoose = intent.getBooleanExtra("choose", false)
                    if (isChoose) {
                        // This local Intent hides the activity's intent; the coupon goes back as a
                        // Serializable extra under "coupon" with RESULT_OK before the screen
                        // closes.
                        val intent = Intent()
                        intent.putExtra("coupon", coupon as Serializable)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            ))
        return adapter
    }

    override fun loadData(reason: Int) {
        showLoading("加载中...")
        launch {
            val result = runIO(false) {
                apiService.eduServer().listCoupon(
                    UserContext.userName,
                    UserContext.userToken
                )
            }
            // Success needs both no exception and a non-null response; a null or empty data list
            // shows the empty state and returns before submitData.
            if (result.exception == null && result.value != null) {
                val list = result.value.data
                if (list.isNullOrEmpty()) {
                    showEmpty("空空如也！")
                    return@launch
                }
                submitData(list)
                showContent()
            } else {
                // Any exception, or a null response without one, ends in the same error message.
                result.exception?.printStackTrace()
                showError("网络开小差~~")
            }
        }
    }
}
