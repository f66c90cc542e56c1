/*
 * Shows a paged list of teachers filtered by course category, sort order, grade, city and login
 * state, and keeps each item's collect state in step with changes posted on the app data bus.
 * onViewCreated wires the views so that every filter change goes to the view model through
 * updateQueryParams, and the view model's params LiveData is handed to requestData. loadData turns
 * one TeacherParams into a server call on an IO thread. Depending on the loadMore and
 * loadIsRefresh flags, it shows the first page with loading, error and empty states, silently
 * replaces the list after a pull-to-refresh, or appends a further page.
 */
package site.cytelin.edu.ui.fragments.teacher

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lucode.hackware.magicindicator.MagicIndicator

import site.cytelin.edu.AppData
import site.cytelin.edu.AppSetting
import site.cytelin.edu.R
import site.cytelin.edu.extensions.bindAction
import site.cytelin.edu.extensions.initWithCoursesCategory
import site.cytelin.edu.services.apiService
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.ui.binders.LoadMoreMultiAdapter
import site.cytelin.edu.ui.binders.TeacherInfoItemBinder
import site.cytelin.edu.ui.fragments.AbsTabFragment
import site.cytelin.edu.user.UserContext

class TeacherFragment : AbsTabFragment<TeacherParams>(R.layout.fragment_home_teacher) {

    /**
     * Created on first use; the adapter asks the view model for each further page through this
     * callback, passing the offset and limit it supplies.
     */
    private val detailAdapter by lazy {
        // The page size of 6 must match the limit passed by refreshData, or a refreshed page and
        // later load-more offsets disagree.
        LoadMoreMultiAdapter(pageSize = 6) { offset, limit -> viewModel.loadMore(offset, limit) }.apply {
            // Only TeacherModel items get a binder here, so the list is expected to hold teacher
            // records alone.
            register(TeacherModel::class.java, TeacherInfoItemBinder())
        }
    }

    private val viewModel: TeacherViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.classIndicator).bindClassChooser()
        requireView().findViewById<TextView>(R.id.searchBar).bindAction("/app/search")
        requireView().findViewById<RecyclerView>(R.id.htListView).adapter = detailAdapter

        requireView().findViewById<ImageView>(R.id.locateView).bindCityChooser(activity as ComponentActivity)
        requireView().findViewById<ImageView>(R.id.watch_history).bindAction("/login/watch/history")

        val categoryIndicator = requireView().findViewById<MagicIndicator>(R.id.htIndictor)
        // A null position skips moving the indicator but still updates the query, and a null
        // category passes a null id.
        val coursesCategoryNav = categoryIndicator.initWithCoursesCategory { position, category ->
            position?.let {
                requireView().findViewById<MagicIndicator>(R.id.htIndictor).onPageSelected(it)
            }
            viewModel.updateQueryParams(category?.id)
        }
        // The button tagged 0 is checked before the listener is attached, so this preselection
        // does not itself send a sort update.
        requireView().findViewById<RadioGroup>(R.id.htSort).findViewWithTag<View>(0)?.let {
            requireView().findViewById<RadioGroup>(R.id.htSort).check(it.id)
        }
        // The checked button's tag is parsed as the sort id, so tag "2" gives sortId 2;
        // runCatching drops a non-numeric tag or a missing view instead of crashing.
        requireView().findViewById<RadioGroup>(R.id.htSort).setOnCheckedChangeListener { group, checkedId ->
            runCatching {
                val radioButton = group.findViewById<View>(checkedId)
                radioButton.tag?.let {
                    viewModel.updateQueryParams(sortId = it.toString().toInt())
                }
            }
        }
        AppData.courseCategoryLiveData().observe(viewLifecycleOwner) {
            coursesCategoryNav.updateDataList(it)
        }

        // Grade, city and login changes each ask for a new query with no arguments; each observer
        // also fires once on start if its LiveData already holds a value.
        AppSetting.classLevel.observe(viewLifecycleOwner) {
            viewModel.updateQueryParams()
        }
        AppSetting.locateCity.observe(viewLifecycleOwner) {
            viewModel.updateQueryParams()
        }
        UserContext.asStateLiveData().observe(viewLifecycleOwner) {
            viewModel.updateQueryParams()
        }

        viewModel.asParamsLive().observe(viewLifecycleOwner) {
            requestData(it)
        }
        // refreshData only asks the view model for new params, and finishRefresh runs straight
        // after it, not when the page arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener { refreshLayout ->
            refreshData()
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * Asks for the first page: offset 0, six items.
     */
    private fun refreshData() {
        viewModel.refresh(0, 6)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sync the collect state of a teacher changed elsewhere into the first matching list item
        AppData.asDataBus().observe(viewLifecycleOwner) {
            if (it is TeacherModel) {
                detailAdapter.items.filterIsInstance<TeacherModel>()
                    .filter { item -> item.teacherid == it.teacherid }
                    .firstOrNull()?.let { match ->
                        match.collect = it.collect
                        // indexOf finds the position of the matched item, so only that row is
                        // redrawn.
                        detailAdapter.notifyItemChanged(detailAdapter.items.indexOf(match))
                    }
            }
        }
    }

    /**
     * Null params start nothing and return null; otherwise the returned Job is the running load.
     */
    override fun loadData(reason: Int, params: TeacherParams?): Job? {
        val data = params ?: return null
        return launch(Dispatchers.Main) {
            if (!data.loadMore && !data.loadIsRefresh) {
                showLoading()
            }
            // Any failure of the call becomes a null page through getOrNull, and the branches
            // below handle it like a failed load.
            val page = withContext(Dispatchers.IO) {
                runCatching {
                    apiService.eduServer()
                        .listTeacher(
                            data.userName, data.userToken,
                            data.areaId, data.courseId, data.gradeId,
                            data.offset, data.pageSize,data.sortType
                        )
                }.getOrNull()
            }
            // A pull-to-refresh load replaces the list but never calls showLoading or showContent,
            // so the refresh header stays the only progress shown. The flag is cleared whatever
            // the answer, so the next load-more appends again.
            if(data.loadIsRefresh){
                data.loadIsRefresh = false
                when {
                    page == null -> {
                        showError("加载失败")
                    }
                    page.data == null -> {
                        showEmpty("啥也没有")
                    }
                    else -> {
                        detailAdapter.resetMoreState()
                        detailAdapter.items = page.data
                        requireView().findViewById<RecyclerView>(R.id.htListView).scrollToPosition(0)
                    }
                }
                return@launch
            }
            // A first load showed the loading state above, so success must call showContent, and
            // the list scrolls back to the top.
            if (!data.loadMore) {
                when {
                    page == null -> {
                        showError("加载失败")
                        return@launch
                    }
                    page.data == null -> {
                        showEmpty("啥也没有")
                        return@launch
                    }
                    else -> {
                        detailAdapter.resetMoreState()
                        detailAdapter.items = page.data
                        showContent()
                        requireView().findViewById<RecyclerView>(R.id.htListView).scrollToPosition(0)
                    }
                }
            } else {
                // On load-more, a failed or empty answer reports 0 new items. Otherwise a new list
                // is built from the old items plus the page, and the page size is reported, for
                // example 4 when four teachers came back.
                if (page?.data == null) {
                    detailAdapter.loadFinish(0)
                } else {
                    detailAdapter.items = detailAdapter.items + page.data
                    detailAdapter.loadFinish(page.data.size)
                }
            }
            // Only the first-load and load-more paths reach this point, because the refresh path
            // has already returned.
            detailAdapter.notifyDataSetChanged()
        }
    }

}
