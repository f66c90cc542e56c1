/*
 * Shows the courses inside one order. The route supplies orderIds, and loadData requests that
 * order's detail with the current user's name and token. The returned UnitCourseModel items are
 * drawn by CourseItemBinder, with the same loading, error, empty and content handling as the order
 * list.
 */
package site.cytelin.edu.ui.pay

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.coroutines.launch
import site.cytelin.edu.core.LoaderListActivity
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.binders.CourseItemBinder
import site.cytelin.edu.ui.dialogs.runIO
import site.cytelin.edu.user.UserContext

@Route(path = "/app/order/pay/detail")
class PayCheckOrderDetailActivity : LoaderListActivity() {
    
    /**
     * This is filled from the route's "orderIds" extra when injection runs. Without that extra it
     * keeps its default of 0, and that 0 is then sent in the detail request.
     */
    @Autowired
    @JvmField
    var orderIds: Int = 0
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("订单详情")
        requestData()
    }
    
    override fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        val adapter = super.configAdapter(createAdapter)
        adapter.register(
            UnitCourseModel::class.java,
            CourseItemBinder()
        )
        return adapter
    }
    
    override fun loadData(reason: Int) {
        showLoading("加载中....")
        launch {
            // orderIds is read only when this request runs, so its value at load time is the one
            // sent.
            val result = runIO(false) {
                getApiService().eduServer().myOrderDetail(
                    UserContext.userName, UserContext.userToken, 1, orderIds
                )
            }
            // The screen stays on the error state until another load is requested.
            if (result.exception != null || result.value == null) {
                result.exception?.printStackTrace()
                showError("网络开小差~~")
                return@launch
            }
            val data = result.value.data
            // An order that returns no courses shows the empty message, not a blank list.
            if (data.isNullOrEmpty()) {
                showEmpty("空空如也！")
                return@launch
            }
            submitData(data)
            showContent()
        }
        
    }
    
}
