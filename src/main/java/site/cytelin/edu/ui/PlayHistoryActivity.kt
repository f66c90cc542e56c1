/*
 * Shows the signed-in user's play history as a list of course items, fetched from the edu server
 * with the stored user name and token. A fetch starts from requestData on every start, from
 * loadData, and from pull-to-refresh through refreshData. Both request paths send the request on
 * the IO dispatcher, then show an error, sign out to the login page, show an empty message, or
 * submit the list and show content.
 */
package site.cytelin.edu.ui

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.core.LoaderListActivity
import site.cytelin.edu.extensions.dp
import site.cytelin.edu.extensions.navigationAndFinish
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.binders.CourseItemBinder
import site.cytelin.edu.user.UserContext

class PlayHistoryActivity : LoaderListActivity() {

    override fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        // Items of type UnitCourseModel are drawn by CourseItemBinder.
        createAdapter.register(UnitCourseModel::class.java, CourseItemBinder())
        return createAdapter
    }

    override fun initListView(view: RecyclerView) {
        super.initListView(view)
        // Only the top padding changes, to 15 dp; the other three sides keep the values the base
        // class set.
        view.setPadding(view.paddingLeft, 15.dp, view.paddingRight, view.paddingBottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("播放历史")
        findViewById<SmartRefreshLayout>(R.id.core_smartRefresh).setEnableRefresh(true)
        // Both findViewById calls resolve the same refresh layout, so this listener belongs to the
        // layout enabled above.
        findViewById<SmartRefreshLayout>(R.id.core_smartRefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                refreshData()
                // finishRefresh runs as soon as refreshData has started its coroutine, so the
                // spinner stops before the request returns.
                refreshLayout?.finishRefresh()
            }
        })
    }


    /**
     * Follows the same flow as loadData, but without showing the loading state, because the
     * pull-to-refresh spinner is already visible.
     */
    private fun refreshData() = launch {
        val response = withContext(Dispatchers.IO) {
            // Any exception from the request becomes a null response, which then shows the error
            // state instead of crashing.
            runCatching {
                apiService.eduServer().listPlayHistory(
                    UserContext.userName,
                    UserContext.userToken
                )
            }.getOrNull()
        }
        if (response == null) {
            showError("网络错误")
            return@launch
        }
        // result 0: sign the user out and open the login page
        if(response.result == 0){
            // Clearing the user and navigating run in a separate coroutine, so the return below
            // ends the outer block at once.
            launch {
                UserContext.setCurrentUser(null)
                ARouter.getInstance().build("/open/user/login").navigationAndFinish(this@PlayHistoryActivity)
            }
            return@launch
        }
        // A null list and an empty list show the same empty message.
        if (response.data.isNullOrEmpty()) {
            showEmpty("你还没有学习课程哟")
            return@launch
        }
        // data is known to be non-empty here; the let only satisfies its nullable type.
        response.data?.let {
            submitData(it)
        }
        showContent()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back to the screen reloads the list.
        requestData()
    }


    override fun loadData(reason: Int) {
        launch {
            // The loading state shows before the request, so it is replaced by whichever outcome
            // below is reached.
            showLoading()
            val response = withContext(Dispatchers.IO) {
                runCatching {
                    apiService.eduServer().listPlayHistory(
                        UserContext.userName,
                        UserContext.userToken
                    )
                }.getOrNull()
            }
            if (response == null) {
                showError("网络错误")
                return@launch
            }
            // result 0: sign the user out and open the login page
            if(response.result == 0){
                launch {
                    UserContext.setCurrentUser(null)
                    ARouter.getInstance().build("/open/user/login").navigationAndFinish(this@PlayHistoryActivity)
                }
                return@launch
            }
            if (response.data.isNullOrEmpty()) {
                showEmpty("你还没有学习课程哟")
                return@launch
            }
            response.data?.let {
                submitData(it)
            }
            showContent()
        }
    }

}
