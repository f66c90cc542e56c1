/*
 * Shows the home tab as one recycler list that mixes a banner, section titles, a teacher list and
 * course items, all fed by HomeViewModel. Category tab picks, city, class level and user state
 * changes all go through viewModel.refreshParams, whose params LiveData is handed to requestData.
 * loadData then branches on the CourseParams flags: a first load and a pull-style refresh fetch
 * courses and teachers together, while load-more fetches only courses. The full list comes back
 * through detailListLiveData, except load-more pages, which are appended to the adapter directly.
 */
package site.cytelin.edu.ui.fragments.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.BetterGesturesRecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.MagicIndicator

import site.cytelin.edu.AppData
import site.cytelin.edu.AppSetting
import site.cytelin.edu.R
import site.cytelin.edu.extensions.bindAction
import site.cytelin.edu.extensions.replaceWith
import site.cytelin.edu.extensions.getDp
import site.cytelin.edu.extensions.initWithCoursesCategory
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.ui.binders.BannerItemBinder
import site.cytelin.edu.ui.binders.BannerItemData
import site.cytelin.edu.ui.binders.CourseItemBinder
import site.cytelin.edu.ui.binders.LoadMoreMultiAdapter
import site.cytelin.edu.ui.binders.TeacherListBinder
import site.cytelin.edu.ui.binders.TeacherViewData
import site.cytelin.edu.ui.binders.TitleItemBinder
import site.cytelin.edu.ui.binders.TitleItemData
import site.cytelin.edu.ui.fragments.AbsTabFragment
import site.cytelin.edu.user.UserContext

class HomeFragment : AbsTabFragment<CourseParams>(R.layout.fragment_home_main) {

    private val viewModel: HomeViewModel by viewModels()

    /**
     * Built lazily so that onViewCreated gets a ready adapter; the load-more callback can read
     * detailAdapter inside its own initializer because the callback only runs later, once the lazy
     * value is set.
     */
    private val detailAdapter: LoadMoreMultiAdapter by lazy {
        val adapter = LoadMoreMultiAdapter(pageSize = 10) { _, size ->
            // the next page starts after the courses held, not after the banner, titles and teachers
            viewModel.loadMore(detailAdapter.items.count { it is UnitCourseModel }, size)
        }
        adapter.register(
            BannerItemData::class.java, BannerItemBinder { resource ->
                if(resource.linkUrl != "") {
                    // Opens the in-app web route with the banner link passed through toRealUrl and
                    // the banner title.
                    ARouter.getInstance().build("/open/web")
                        .withString("url", resource.linkUrl.toRealUrl())
                        .withString("title", resource.title)
                        .navigation(activity)
                }
            })
        adapter.register(
            TitleItemData::class.java,
            TitleItemBinder(
                topMargin = 15.getDp(),
                bottomMargin = 0.getDp()
            ) { _, data ->
                when(data.id) {
                    // Title rows with id 100 go to the teacher screen and 200 to the timetable;
                    // taps on any other id do nothing.
                    100 -> findNavController().navigate(R.id.nav_teacher)
                    200 -> findNavController().navigate(R.id.nav_timetable)
                }
            })
        adapter.register(TeacherViewData::class.java, TeacherListBinder())
        adapter.register(UnitCourseModel::class.java, CourseItemBinder())
        return@lazy adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val classIndicatorView = this.requireView().findViewById<TextView>(R.id.classIndicator)
        classIndicatorView.bindClassChooser()

        val locateView = requireView().findViewById<ImageView>(R.id.locateView)
        locateView.bindCityChooser(activity as ComponentActivity)

        val searchView = requireView().findViewById<TextView>(R.id.searchBar)
        searchView.bindAction("/app/search")

        val watchHistory = requireView().findViewById<ImageView>(R.id.watch_history)
        watchHistory.bindAction("/login/watch/history")

        val indicator = requireView().findViewById<MagicIndicator>(R.id.homeIndicator)
        // A non-null position only moves the indicator; a null category stops there, so only a
        // real category triggers a reload.
        val navigator = indicator.initWithCoursesCategory { position, category ->

            position?.let { requireView().findViewById<MagicIndicator>(R.id.homeIndicator).onPageSelected(it) }

            category ?: return@initWithCoursesCategory
            this.viewModel.refreshParams(category)
        }
        requireView().findViewById<BetterGesturesRecyclerView>(R.id.detailListView).apply {
            // With the animator off, the full-list replacements made by the detailListLiveData
            // observer redraw at once without item animations.
            itemAnimator = null
            adapter = detailAdapter
        }

        // The tab titles come from the view model, so the indicator fills in once that data is
        // emitted.
        viewModel.tabDataSet().observe(viewLifecycleOwner) {
            navigator.updateDataList(it)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            // Restarts from offset 0 with 10 items, matching the adapter's pageSize; the header is
            // finished at once and does not wait for the reload.
            viewModel.refresh(0,10)
            it?.finishRefresh()
        }
    }

    /**
     * Three paths: refresh (loadIsRefresh), load-more (loadMore), and otherwise a first load that
     * shows loading, error, empty or content states.
     */
    override fun loadData(reason: Int, params: CourseParams?) : Job = launch(Dispatchers.Main) {
        if(params?.loadIsRefresh == true) {
            // Both requests are started before either is awaited, so they run concurrently and the
            // await order costs nothing.
            val courseDeferred = viewModel.fetchCourseDataAsync()
            val teacherDeferred = viewModel.fetchTeacherTopListAsync()

            val teacherResponse = teacherDeferred.await()
            val courseModel = courseDeferred.await()

            // Fails only when both requests return null; if one succeeds, its data is still shown.
            if (teacherResponse == null && courseModel == null) {
                showError("加载失败")
                return@launch
            }
            if (teacherResponse?.data != null) {
                viewModel.teacherItemData.submitListData(teacherResponse.data)
            }

            if (courseModel?.data != null) {
                viewModel.courseItemData.replaceWith(courseModel.data)
            }

            // Re-arms load-more, since the course list now starts over from the first page.
            detailAdapter.resetMoreState()
            viewModel.submitDataChanged()

            if (viewModel.teacherItemData.isEmpty() && viewModel.courseItemData.isEmpty()) {
                showEmpty("啥也没有")
            }

            // Clears the flag so that a later call with the same params object does not take the
            // refresh path again.
            params.loadIsRefresh = false

        } else if(params?.loadMore == true) { //加载更多
            val deferred = viewModel.fetchCourseDataAsync()
            val response = deferred.await()
            // The page size given to loadFinish lets the adapter compare it against pageSize; a
            // null response ends the load with an error flag and zero items.
            if (response?.data != null) {
                detailAdapter.appendDataList(response.data)
                detailAdapter.loadFinish(response.data.size)
            } else {
                detailAdapter.loadFinish(0, true)
            }


        } else {
            showLoading()
            val courseDeferred = viewModel.fetchCourseDataAsync()
            val teacherDeferred = viewModel.fetchTeacherTopListAsync()

            val teacherResponse = teacherDeferred.await()
            val courseModel = courseDeferred.await()

            if (teacherResponse == null && courseModel == null) {
                showError("加载失败")
                return@launch
            }
            if (teacherResponse?.data != null) {
                viewModel.teacherItemData.submitListData(teacherResponse.data)
            }

            if (courseModel?.data != null) {
                viewModel.courseItemData.replaceWith(courseModel.data)
            }

            // Unlike the refresh path, this path does not reset the load-more state and switches
            // to showContent when data is present.
            viewModel.submitDataChanged()

            if (viewModel.teacherItemData.isEmpty() && viewModel.courseItemData.isEmpty()) {
                showEmpty("啥也没有")
            } else {
                showContent()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppData.bannerResourceLiveData().observe(viewLifecycleOwner) {
            viewModel.updateBannerData(it)
        }
        // Each emission replaces the whole item list and re-arms load-more before a full redraw.
        viewModel.detailListLiveData().observe(viewLifecycleOwner) {
            detailAdapter.items = it
            detailAdapter.resetMoreState()
            detailAdapter.notifyDataSetChanged()
        }

        // City, class level and user state changes all call refreshParams(null), which keeps the
        // current category, unlike a tab pick.
        AppSetting.locateCity.observe(viewLifecycleOwner) {
            viewModel.refreshParams(null)
        }

        AppSetting.classLevel.observe(viewLifecycleOwner) {
            viewModel.refreshParams(null)
        }

        UserContext.asStateLiveData().observe(viewLifecycleOwner) {
            viewModel.refreshParams(null)
        }

        // Every new params value starts a request, so this observer is the single point where
        // reloads begin.
        viewModel.asParamsData().observe(viewLifecycleOwner) {
            requestData(it)
        }

        ///App数据总线信息
        AppData.asDataBus().observe(viewLifecycleOwner) {
            // Only TeacherModel events are handled; they update the matching entry in the stored
            // teacher data.
            if(it is TeacherModel) {
                this.viewModel.teacherItemData.updateItem(it)
            }
        }
    }
}
