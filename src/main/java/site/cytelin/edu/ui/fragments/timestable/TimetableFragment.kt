/*
 * Shows a course timetable made of four parts: a calendar header that switches between week and
 * month paging, a category indicator, a course-type radio group, and a list of courses from the
 * edu server. Taps, calendar selection and the observed app settings (class level, user state,
 * located city) all go into the view model as query parameters. Each parameter set that
 * asParamsData emits is passed to the base class through requestData, and loadData fetches it on
 * the IO dispatcher and hands the result to viewModel.publishResponse. The list, the calendar
 * marks and the count text are drawn from what asDateData and asFlagDataSet emit, and the wmSwitch
 * label and isDayQuery decide which wording that text uses.
 */
package site.cytelin.edu.ui.fragments.timestable

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.CalendarViewExtends
import com.haibin.calendarview.MonthViewPager
import com.haibin.calendarview.WeekViewPager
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
import site.cytelin.edu.extensions.sameDate
import site.cytelin.edu.extensions.toViewCalendar
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.binders.CourseItemBinder
import site.cytelin.edu.ui.fragments.AbsTabFragment
import site.cytelin.edu.ui.fragments.home.CourseParams
import site.cytelin.edu.user.UserContext
import site.cytelin.statelayout.StateLayout

/**
 * CourseParams is the parameter type the base class passes back into loadData.
 */
class TimetableFragment: AbsTabFragment<CourseParams>(R.layout.fragment_home_timetable) {
    /**
     * Scoped to this fragment by viewModels, so chosenDay, chooseDate and isDayQuery outlive a
     * view recreation while the fragment lives.
     */
    private val viewModel by viewModels<TimetableViewModel>()
    /**
     * Only UnitCourseModel is registered, so every item handed to it must be of that type. Its
     * items are replaced whole, either by the asDateData observer or by a refresh in loadData.
     */
    val listAdapter by lazy {
        MultiTypeAdapter().apply {
            register(UnitCourseModel::class.java,CourseItemBinder(CourseItemBinder.STYLE_LIVE))
        }
    }


    /**
     * 刷新周月状态
     */
    private fun refreshWMState(textView: TextView){
         // Reads the label inside the calendar and writes its opposite into textView. It is called
         // with that same label, so it flips it in place, and any text other than 本周课程 becomes
         // 本周课程.
         val wmSwitch = requireView().findViewById<CalendarViewExtends>(R.id.dateView).findViewById<TextView>(R.id.wmSwitch)
         textView.text = if(wmSwitch.text == "本周课程") "本月课程" else "本周课程"
     }
    /**
     * 切换月周
     */

    private fun dateSwitch() {
        // Runs after refreshWMState and reads the flipped label. The label names the mode the user
        // can switch back to, so 本周课程 means the month pager is now shown.
        val wmSwitch = requireView().findViewById<CalendarViewExtends>(R.id.dateView)
            .findViewById<TextView>(R.id.wmSwitch)
        if (wmSwitch.text == "本周课程") {
            // Month view: query the month and show only the month pager.
            viewModel.updateQueryMonth()
            requireView().findViewById<CalendarViewExtends>(R.id.dateView)
                .findViewById<MonthViewPager>(R.id.vp_month).visibility = View.VISIBLE
            requireView().findViewById<CalendarViewExtends>(R.id.dateView)
                .findViewById<WeekViewPager>(R.id.vp_week).visibility = View.GONE
        } else {
            //切换到周
            viewModel.updateQueryWeek(viewModel.chosenDay)
            // The week query is built from chosenDay, the last date selected or jumped to.
            requireView().findViewById<CalendarViewExtends>(R.id.dateView)
                .findViewById<MonthViewPager>(R.id.vp_month).visibility = View.GONE
            requireView().findViewById<CalendarViewExtends>(R.id.dateView)
                .findViewById<WeekViewPager>(R.id.vp_week).visibility = View.VISIBLE
        }
    }


    /**
     * Wires every control to the view model and subscribes to its outputs. All observers use
     * viewLifecycleOwner, so they stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //分类选择指示器
        val classIndicator = requireView().findViewById<TextView>(R.id.classIndicator)
        classIndicator.bindClassChooser()
        requireView().findViewById<ImageView>(R.id.ttSearch).bindAction(
            "/app/search"
        )
        // The label is flipped first, because dateSwitch chooses the mode from the flipped text.
        requireView().findViewById<CalendarViewExtends>(R.id.dateView)
            .findViewById<TextView>(R.id.wmSwitch).setOnClickListener {
                refreshWMState(requireView().findViewById<CalendarViewExtends>(R.id.dateView)
                    .findViewById<TextView>(R.id.wmSwitch))
                dateSwitch()
            }
        requireView().findViewById<StateLayout>(R.id.stateLayout).setEmptyAction(null)
        //列表参数
        requireView().findViewById<RecyclerView>(R.id.ttDataListView).apply {
            layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = listAdapter
        }
        //分类导航
        val navigator = requireView().findViewById<MagicIndicator>(R.id.ttIndictor).initWithCoursesCategory(
                { selectedIndex, category ->
                    selectedIndex.let {
                        // Moves the indicator highlight, then queries with only the category id
                        // and null for the type and date arguments.
                        requireView().findViewById<MagicIndicator>(R.id.ttIndictor).onPageSelected(it)
                        viewModel.updateQueryParams(category.id, null, null)
                    }
                }
        )
        // The navigator's tab list is reloaded each time the shared category data emits.
        AppData.courseCategoryLiveData().observe(viewLifecycleOwner, Observer {
            navigator.updateDataList(it)
        })
        //日历控制
        requireView().findViewById<CalendarViewExtends>(R.id.dateView)
            .findViewById<ImageView>(R.id.dateLeft).setOnClickListener {
                // The true argument makes the move to the previous page animated; the next-page
                // button below does the same forward.
                requireView().findViewById<CalendarViewExtends>(R.id.dateView).scrollToPre(true)
            }
        requireView().findViewById<CalendarViewExtends>(R.id.dateView)
            .findViewById<ImageView>(R.id.dateRight).setOnClickListener {
                requireView().findViewById<CalendarViewExtends>(R.id.dateView).scrollToNext(true)
            }
        requireView().findViewById<CalendarViewExtends>(R.id.dateView)
            .findViewById<ImageView>(R.id.todayButton).setOnClickListener {
                // If the current time cannot be converted, the tap does nothing.
                val newCal = java.util.Calendar.getInstance().toViewCalendar()
                if (newCal != null) {
                    requireView().findViewById<CalendarViewExtends>(R.id.dateView).scrollToCalendar(
                        newCal.year,
                        newCal.month,
                        newCal.day,
                        true,
                        true
                    )
                    // Stored as "year-month-day" without zero padding, e.g. 2024-3-5, the same
                    // format used by every other chosenDay assignment here.
                    viewModel.chosenDay = "${newCal.year}-${newCal.month}-${newCal.day}"
                }
            }

        // On view recreation this restores the header label and chosenDay from the date the view
        // model kept. When chooseDate is null, the label keeps its layout text.
        viewModel.chooseDate?.let { chooseDate ->
            requireView().findViewById<TextView>(R.id.dateLabel).text =
                "${chooseDate.year}年${chooseDate.month}月"
            viewModel.chosenDay = "${chooseDate.year}-${chooseDate.month}-${chooseDate.day}"
        }
        requireView().findViewById<CalendarViewExtends>(R.id.dateView)
            .setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
                override fun onCalendarOutOfRange(calendar: Calendar?) {
                }

                // isClick is false when the selection comes from paging, and that date is folded
                // into the query params. A tap instead runs a single-day query, and the today
                // button is hidden when the tapped day is today.
                override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                    if (calendar != null) {
                        requireView().findViewById<TextView>(R.id.dateLabel).text =
                            "${calendar.year}年${calendar.month}月"
                        viewModel.chosenDay = "${calendar.year}-${calendar.month}-${calendar.day}"
                        if(!isClick){
                            viewModel.updateQueryParams(null, null, calendar)
                        }else{
                            // Set before the query so the asDateData observer uses the single-day
                            // wording for this result.
                            viewModel.isDayQuery = true
                            viewModel.updateQueryDay(calendar)
                            requireView().findViewById<CalendarViewExtends>(R.id.dateView)
                                .findViewById<ImageView>(R.id.todayButton).visibility = if(java.util.Calendar.getInstance().sameDate(calendar))View.INVISIBLE else View.VISIBLE

                        }
                    }
                }
            })

        // A null list is shown as an empty one. The count text then depends on whether the result
        // came from a tapped day or from the current week or month view.
        viewModel.asDateData().observe(viewLifecycleOwner, Observer {
            listAdapter.items = it ?: arrayListOf()
            listAdapter.notifyDataSetChanged()
            if (listAdapter.items.isEmpty()) {
                // isDayQuery marks that this result came from tapping a single day; it is cleared
                // after one use so the next result falls back to the week/month wording.
                if(viewModel.isDayQuery){
                    requireView().findViewById<TextView>(R.id.todayIndicator).text = "当天没有课程"
                    showEmpty("当天没有课程",false)
                    viewModel.isDayQuery = false
                }else{
                // 本周课程 on the label means month view is active, so month wording is used. If the
                // label holds neither text, the indicator and state layout are left as they were.
                when (requireView().findViewById<CalendarViewExtends>(R.id.dateView).findViewById<TextView>(R.id.wmSwitch).text) {
                    "本周课程" -> {
                        requireView().findViewById<TextView>(R.id.todayIndicator).text = "本月没有课程"
                        showEmpty("本月没有课程",false)
                    }
                    "本月课程" -> {
                        requireView().findViewById<TextView>(R.id.todayIndicator).text = "本周没有课程"
                       showEmpty("本周没有课程",false)
                    }
                }
            }
            } else {
                if(viewModel.isDayQuery){
                    requireView().findViewById<TextView>(R.id.todayIndicator).text =
                        "当天共 ${listAdapter.itemCount} 节课"
                    showContent()
                    viewModel.isDayQuery = false
                }else{
                    // Same mapping as the empty case: 本周课程 gives a month count and 本月课程 a week
                    // count, e.g. 3 items in month view show 本月共 3 节课.
                    when (requireView().findViewById<CalendarViewExtends>(R.id.dateView).findViewById<TextView>(R.id.wmSwitch).text) {
                        "本周课程" -> {
                            requireView().findViewById<TextView>(R.id.todayIndicator).text =
                                "本月共 ${listAdapter.itemCount} 节课"
                            showContent()
                        }
                        "本月课程" -> {
                            requireView().findViewById<TextView>(R.id.todayIndicator).text =
                                "本周共 ${listAdapter.itemCount} 节课"
                            showContent()
                        }
                    }
                }

            }
        })


        // Replaces all scheme marks on the calendar with the set the view model emits.
        viewModel.asFlagDataSet().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<CalendarViewExtends>(R.id.dateView).replaceSchemeDate(it)
        })


        // Gives the 1-based position of the checked button, so the first child yields 1. When the
        // check is cleared, the id is -1, findViewById returns null and the index becomes 0.
        requireView().findViewById<RadioGroup>(R.id.ttTypeRG).setOnCheckedChangeListener { group, checkId ->
            val index = group.indexOfChild(group.findViewById(checkId)) + 1
            viewModel.updateQueryParams(null, index, null)
        }
        // A change of class level, user state or city re-issues the query with all three arguments
        // null.
        AppSetting.classLevel.observe(viewLifecycleOwner, Observer {
            viewModel.updateQueryParams(null, null, null)
        })
        UserContext.asStateLiveData().observe(viewLifecycleOwner, Observer {
            viewModel.updateQueryParams(null, null, null)
        })
        AppSetting.locateCity.observe(viewLifecycleOwner, Observer {
            viewModel.updateQueryParams(null, null, null)
        })
        // Every new parameter set goes to the base class's requestData.
        viewModel.asParamsData().observe(viewLifecycleOwner, Observer {
            requestData(it)
        })
        //刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
           // The refresh spinner is closed as soon as refreshData returns and is not tied to the
           // network load.
           refreshData()
            it?.finishRefresh()
        }
    }

    private fun refreshData() {

        viewModel.refresh(0, 10)

    }

    /**
     * Returns null when params is null. Otherwise it launches on the main dispatcher, so the UI
     * calls run there and only the request runs on IO.
     */
    override fun loadData(reason: Int, params: CourseParams?): Job? {
        return params?.let { param ->
            launch(Dispatchers.Main) {
                // The full loading state is shown only for a plain load, not for paging or
                // pull-to-refresh.
                val loadingAnimate = !param.loadMore && !param.loadIsRefresh
                if (loadingAnimate) {
                    showLoading()
                }
                val response = withContext(Dispatchers.IO) {
                    // Any exception from the call becomes a null response, which leads to the same
                    // 网络异常 error as a response without data.
                    try {
                        apiService.eduServer().listCourse(
                            param.courseType,
                            1,
                            date = param.dateStr,
                            userName = param.userName,
                            userToken = param.userToken,
                            areaId = param.areaId,
                            courseId = param.courseId,
                            gradeId = param.gradeId,
                            offset = null,
                            rows = null,
                        )
                    } catch (e: Throwable) {
                        null
                    }
                }
                // In refresh mode the list items are set right away as well as published.
                // loadIsRefresh is cleared on both outcomes so the next load shows the loading
                // state again.
                if (param.loadIsRefresh) {
                    val data = response?.data
                    if (data == null) {
                        param.loadIsRefresh = false
                        showError("网络异常")
                    } else {
                        listAdapter.items = data
                        viewModel.publishResponse(data)
                        param.loadIsRefresh = false
                    }

                } else {
                    val data = response?.data
                    if (data == null) {
                        showError("网络异常")
                    } else {
                        // Outside refresh the list is left alone here and only changes through
                        // what the view model emits.
                        viewModel.publishResponse(data)
                    }
                }
            }
        }

    }


}
