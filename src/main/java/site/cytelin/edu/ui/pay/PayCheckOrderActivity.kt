/*
 * Shows the signed-in user's orders as a list. onCreate sets the title and calls requestData, and
 * loadData fetches the orders off the main thread, then switches the screen to an error, empty or
 * content state. Each order row is drawn by OrderItemBinder, and tapping a row routes to the
 * detail screen with that order's id.
 */
package site.cytelin.edu.ui.pay

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.coroutines.launch
import site.cytelin.edu.core.LoaderListActivity
import site.cytelin.edu.services.api.vo.OrderData
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.binders.OrderItemBinder
import site.cytelin.edu.ui.dialogs.runIO
import site.cytelin.edu.user.UserContext

@Route(path = "/app/order/index")
class PayCheckOrderActivity : LoaderListActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("我的订单")
        requestData()
    }
    
    override fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        val adapter = super.configAdapter(createAdapter)
        adapter.register(
            OrderData::class.java,
            OrderItemBinder {
                // The extra key "orderIds" has to match the autowired field in
                // PayCheckOrderDetailActivity, which reads it as an Int.
                ARouter.getInstance().build("/app/order/pay/detail").withInt("orderIds", it.id).navigation()
            }
        )
        return adapter
    }
    
    override fun loadData(reason: Int) {
        showLoading("加载中....")
        launch {
            val result = runIO(false) {
                getApiService().eduServer().myOrderState(UserContext.userName, UserContext.userToken)
            }
            // A thrown exception and a missing response body both lead to the error state. The
            // stack trace is printed only when an exception exists.
            if (result.exception != null || result.value == null) {
                result.exception?.printStackTrace()
                showError("网络开小差~~")
                return@launch
            }
            val data = result.value.data
            // A null list and an empty list are treated the same and show the empty message.
            if (data.isNullOrEmpty()) {
                showEmpty("空空如也！")
                return@launch
            }
            submitData(data)
            showContent()
        }
        
    }
    
}
