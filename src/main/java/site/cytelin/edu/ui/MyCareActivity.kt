/*
 * Lists the teachers the signed-in user follows, fetched with myCollect using the user's name and
 * token. onStart calls requestData each time the screen starts, and pull-to-refresh runs
 * refreshData. Both paths handle the response the same way: each teacher gets collect = 1 and the
 * list is then submitted. A thrown call, a null response or a result other than 1 shows the error
 * state.
 */
package site.cytelin.edu.ui

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import site.cytelin.edu.R
import site.cytelin.edu.core.LoaderListActivity
import site.cytelin.edu.extensions.getDp
import site.cytelin.edu.services.api.vo.TeacherListResponseModel
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.binders.TeacherInfoItemBinder
import site.cytelin.edu.user.UserContext

/**
 * 我的关注列表
 */
class MyCareActivity: LoaderListActivity(false) {

    /**
     * Only the TeacherModel binder is registered, and super.configAdapter is not called.
     */
    override fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        createAdapter.register(TeacherModel::class.java, TeacherInfoItemBinder(false))
        return createAdapter
    }

    override fun initListView(view: RecyclerView) {
        super.initListView(view)
        // Only the top padding changes, to 15 dp via getDp; the other sides keep their current
        // values.
        view.setPadding(view.paddingLeft, getDp(15), view.paddingRight, view.paddingBottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mycare)
        topBarHelper.setTitle("我的关注")
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            refreshData()
            // refreshData returns its launched Job at once, so finishRefresh runs without waiting
            // for the request to complete.
            it?.finishRefresh()
        }
    }
    private fun refreshData() = launch {
        // runCatching turns any thrown exception into null, so a failed call and a null body both
        // reach the elvis run block and show the error.
        val value: TeacherListResponseModel = withContext(Dispatchers.IO) {
            runCatching {
                apiService.eduServer()
                    .myCollect(UserContext.userName, UserContext.userToken)
            }.getOrNull()
        } ?: run {
            showError("加载失败")
            return@launch
        }
        if (value.result == 1) {
            if (value.data.isNullOrEmpty()) {
                showEmpty("您还没有关注哟")
                return@launch
            }
            value.data.forEach {
                it.collect = 1
            }
            submitData(value.data)
            showContent()
        } else {
            showError("加载失败")
        }
    }

    override fun onStart() {
        super.onStart()
        requestData()
    }

    override fun loadData(reason: Int) {
        launch {
            // Unlike refreshData, this path shows the loading state before the request starts.
            showLoading()
            val value: TeacherListResponseModel = withContext(Dispatchers.IO) {
                runCatching {
                    apiService.eduServer()
                        .myCollect(UserContext.userName, UserContext.userToken)
                }.getOrNull()
            } ?: run{
                showError("加载失败")
                return@launch
            }

            if (value.result == 1) {
                if (value.data.isNullOrEmpty()) {
                    showEmpty("您还没有关注哟")
                    return@launch
                }
                value.data.forEach {
                    it.collect = 1
                }
                submitData(value.data)
                showContent()
            } else {
                showError("加载失败")
            }
        }
    }
}
