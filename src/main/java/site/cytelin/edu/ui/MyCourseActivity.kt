/*
 * Shows the signed-in user's purchased courses as a paged list, ordered by whichever radio button
 * is checked in htSort. Sort changes and onStart call requestData, which passes the checked
 * button's tag under "sort" to the base class's requestData. loadData, refreshData and loadMore
 * all fetch through requestWithParams, which reads "sort" from extra along with the user's name
 * and token. A result of 0 sends the user to login, a null response shows an error, and an empty
 * list shows an empty message.
 */
package site.cytelin.edu.ui

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.activity_mycourse.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.core.LoaderListActivity
import site.cytelin.edu.extensions.navigationAndFinish
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.binders.CourseItemBinder
import site.cytelin.edu.user.UserContext

class MyCourseActivity : LoaderListActivity(false) {

    /**
     * Keeps the base adapter setup, then adds a binder so each UnitCourseModel in the list is
     * drawn as a course row.
     */
    override fun configAdapter(createAdapter: MultiTypeAdapter): MultiTypeAdapter {
        val adapter = super.configAdapter(createAdapter)
        //注册item view
        adapter.register(UnitCourseModel::class.java, CourseItemBinder())
        return adapter
    }

    /**
     * Id of the last checked sort button. It starts at 0, so the first check made from onStart
     * always differs and starts a request.
     */
    private var mCheckedId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mycourse)
        topBarHelper.setTitle("我的课程")
        // The id is compared before it is stored, so checking the same button again does not
        // reload the list.
        htSort.setOnCheckedChangeListener { _, i ->
            if (mCheckedId != i) {
                requestData()
            }
            mCheckedId = i
        }
        smartRefresh.setOnRefreshListener {
            refreshData()
            // finishRefresh runs right after refreshData only launches its coroutine, so the pull
            // indicator stops before the request returns.
            it?.finishRefresh()
        }
    }

    private fun refreshData() {
        launch {
            val pageSize = getPageSize()
            val data = requestWithParams(offset = 0, pageSize = pageSize)
            // A result of 0 clears the current user and goes to the login page, finishing this
            // screen; a failed or thrown request gives null and shows the error state.
            if (data == null) {
                showError("网络错误")
                return@launch
            }
            if (data.result == 0) {
                launch {
                    UserContext.setCurrentUser(null)
                    ARouter.getInstance().build("/open/user/login")
                        .navigationAndFinish(this@MyCourseActivity)
                }
                return@launch
            }
            val list = data.data
            // A null or empty list both show the empty state, so submitData only ever receives at
            // least one course.
            if (list.isNullOrEmpty()) {
                showEmpty("您还没有购买课程哟")
                return@launch
            }
            submitData(list)
            showContent()
        }
    }

    override fun onStart() {
        super.onStart()
        // -1 means no button is checked yet. Checking cbZH fires the listener, which loads the
        // list, while later starts reload with the current sort directly.
        if (htSort.checkedRadioButtonId == -1)
            htSort.check(R.id.cbZH)
        else {
            requestData()
        }
    }

    private fun requestData() {
        // If nothing is checked or the checked view has no tag, the method returns without
        // requesting.
        val data = htSort.findViewById<View>(htSort.checkedRadioButtonId)
            ?.tag?.toString() ?: return
        requestData(Bundle().apply { putString("sort", data) })
    }

    override fun loadMore(offset: Int, pageSize: Int) {
        launch {
            val data = requestWithParams(offset, pageSize)
            // A failed page is passed on as an empty list, so the load-more state still ends.
            loadMoreFinish(data?.data ?: emptyList())
        }
    }

    override fun loadData(reason: Int) {
        launch {
            // Unlike refreshData, this shows the loading state before fetching the first page;
            // everything after that is handled the same way.
            showLoading()
            val pageSize = getPageSize()
            val data = requestWithParams(offset = 0, pageSize = pageSize)
            if (data == null) {
                showError("网络错误")
                return@launch
            }
            if (data.result == 0) {
                launch {
                    UserContext.setCurrentUser(null)
                    ARouter.getInstance().build("/open/user/login")
                        .navigationAndFinish(this@MyCourseActivity)
                }
                return@launch
            }
            val list = data.data
            if (list.isNullOrEmpty()) {
                showEmpty("您还没有购买课程哟")
                return@launch
            }
            submitData(list)
            showContent()
        }
    }

    suspend fun requestWithParams(
        offset: Int,
        pageSize: Int
    ) = withContext(Dispatchers.IO) {
        // Any exception from the call is returned as null, which callers show as an error.
        runCatching {
            getApiService().eduServer().myCourse(
                UserContext.userName,
                UserContext.userToken,
                extra.getString("sort"),
                offset,
                pageSize
            )
        }.getOrNull()
    }

}
