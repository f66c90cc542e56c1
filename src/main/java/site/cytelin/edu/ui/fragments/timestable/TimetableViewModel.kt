/*
 * Keeps the timetable's query parameters, the set of days that have courses, and the course list
 * currently shown, all as LiveData. updateQueryParams changes the filter, month or day. A new cid
 * or liveType also wipes the cached data. Changed CourseParams are republished to params
 * observers. publishResponse stores a course list, groups it by start day into mapDataList and
 * publishes the set of those days. updateQueryDay, updateQueryMonth and updateQueryWeek then
 * choose which part of the stored courses is posted to dateData.
 */
package site.cytelin.edu.ui.fragments.timestable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.toDateTime
import com.haibin.calendarview.toDay
import com.haibin.calendarview.isSameWeekAs
import com.haibin.calendarview.toCalendarIndicator

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

import site.cytelin.edu.extensions.toQueryMonthDate
import site.cytelin.edu.extensions.toViewCalendar
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.ui.fragments.home.CourseParams

class TimetableViewModel:ViewModel() {
    /**
     * Starts from today's month, so observers get valid parameters before any update.
     */
    private val paramsData = MutableLiveData<CourseParams>().apply {
        val today = java.util.Calendar.getInstance()
        value = CourseParams(dateStr = today.toQueryMonthDate())
    }
    private val flagDataSet = MutableLiveData<HashSet<com.haibin.calendarview.Calendar>>()
    private val dateData = MutableLiveData<List<UnitCourseModel>>()
    //Map<Calendar, List<UnitCourseModel>
    private val mapDataList = HashMap<com.haibin.calendarview.Calendar, ArrayList<UnitCourseModel>>()
    fun asParamsData(): LiveData<CourseParams> {
        return paramsData
    }

    fun asFlagDataSet(): LiveData<HashSet<com.haibin.calendarview.Calendar>> {
        return flagDataSet
    }

    fun asDateData(): LiveData<List<UnitCourseModel>> {
        return dateData
    }

    var chooseDate : com.haibin.calendarview.Calendar?  =  java.util.Calendar.getInstance().toViewCalendar()
    //辅助器  限制重复的请求
    fun updateQueryParams(cid: Int?, liveType: Int?, date: com.haibin.calendarview.Calendar?) {
        // A non-null filter means earlier results belong to another query. The day cache, day
        // markers and shown list are emptied at once on the main thread.
        if (cid != null || liveType != null) {
            mapDataList.clear()
            flagDataSet.value = HashSet<com.haibin.calendarview.Calendar>()
            dateData.value = ArrayList<UnitCourseModel>()
        }
        //修改参数
        paramsData.value?.let {
            // Params are reassigned only when updateParams reports a change. Reassigning the same
            // object still notifies observers, so this limits repeated notifications.
            if (it.updateParams(cid = cid, ctype = liveType, date = date?.toQueryMonthString())) {
                paramsData.value = it
            }
        }
        date?.let {
            chooseDate = it
            // A day with no cached courses posts null, not an empty list.
            dateData.postValue(mapDataList[date])
        }
    }

    fun updateQueryDay(date: com.haibin.calendarview.Calendar?) {
        date?.let {
            chooseDate = it
            dateData.postValue(mapDataList[date])
        }
    }

    var chosenDay :String? = null
    var isDayQuery :Boolean= false

    private var courses: List<UnitCourseModel> = ArrayList<UnitCourseModel>()

    fun updateQueryMonth(){
        dateData.postValue(courses)
    }

    private var dateListWeek = ArrayList<UnitCourseModel>()

    fun updateQueryWeek(date: String?) {
        val list = ArrayList<UnitCourseModel>()
        dateListWeek = ArrayList()
        courses.forEach {
            // Only courses whose start falls in the same week as the given date are kept. If none
            // match, an empty list is posted.
            if (it.starttime.toDateTime().isSameWeekAs(date.toDay())){
                list.add(it)
                dateListWeek = list
            }
        }
        dateData.postValue(dateListWeek)
    }

    fun publishResponse(data: List<UnitCourseModel>) {
        courses = data
        val set = HashSet<com.haibin.calendarview.Calendar>()
        data.forEach {
            // Courses whose start time is null, or yields no indicator, stay in courses but get no
            // day entry or marker.
            val calendar = it.starttime?.toCalendarIndicator()
            if (calendar != null) {
                set.add(calendar)
                //键值对
                var list = mapDataList[calendar]
                if (list == null) {
                    list = ArrayList()
                    mapDataList[calendar] = list
                }
                // The map is not cleared here, so this check keeps a course from being added twice
                // when the same data is published again.
                if (!list.contains(it)) {
                    list.add(it)
                }
            }
        }
        flagDataSet.value = set
        // chooseDate starts as today, so by default the full list is shown after each response.
        chooseDate?.let {
            dateData.postValue(data)
        }
    }

    /**
     * Mutates the existing params in place and reassigns it, which notifies observers even though
     * nothing else changed.
     */
    fun refresh(offset:Int,pageSize:Int){
        val params = paramsData.value
        params?.let {
            it.offset = offset
            it.pageSize = pageSize
            it.loadIsRefresh = true
            paramsData.value = it
        }
    }
}
