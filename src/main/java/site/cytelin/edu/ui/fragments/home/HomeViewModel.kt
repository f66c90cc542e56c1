/*
 * Keeps the home screen's course query parameters and builds the mixed list of banner, teacher and
 * course rows it shows. Callers change the one CourseParams object through refreshParams, loadMore
 * or refresh, and each reassigns it to paramsData so observers get a new emission. The fetch
 * methods read the current parameters by default and run the requests on the IO dispatcher, giving
 * null on any thrown error. Once banner, teacher or course data is filled in, submitDataChanged
 * rebuilds the flat list and posts it.
 */
package site.cytelin.edu.ui.fragments.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import site.cytelin.edu.AppData
import site.cytelin.edu.CoursesCategory
import site.cytelin.edu.ResourceData
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.services.api.vo.CourseListResponse
import site.cytelin.edu.services.api.vo.TeacherListResponseModel
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.ui.binders.BannerItemData
import site.cytelin.edu.ui.binders.TeacherViewData
import site.cytelin.edu.ui.binders.TitleItemData

class HomeViewModel : ViewModel() {
    /**
     * A single CourseParams instance is mutated in place and then reassigned, never replaced with
     * a new object.
     */
    private val paramsData = MutableLiveData(CourseParams())

    private val bannerItemData = BannerItemData(0, mutableListOf())
    private val teacherItemTitle = TitleItemData("明星老师", 100)
    internal val teacherItemData = TeacherViewData(1, mutableListOf())
    private val courseItemTitle = TitleItemData("同步直播课", 200)
    internal val courseItemData = mutableListOf<UnitCourseModel>()

    private val emptyData = listOf<Any>()
    /**
     * Starts as an empty list, so observers receive a value before any data arrives.
     */
    private val detailListLive = MutableLiveData(emptyData)
    fun tabDataSet() = AppData.courseCategoryLiveData()

    fun asParamsData(): LiveData<CourseParams> = paramsData

    fun detailListLiveData() = detailListLive
    fun updateBannerData(bannerData: List<ResourceData>) {
        bannerItemData.dataList.clear()
        // Clearing first makes this a full replacement, not an append.
        bannerItemData.dataList.addAll(bannerData)
        submitDataChanged()
    }

    /**
     * Sections keep a fixed order: banner, teacher title and block, then course title and each
     * course. Empty sections are dropped along with their titles. For example, with no banners, no
     * teachers and two courses, the list is courseItemTitle, c1, c2. postValue lets this run off
     * the main thread.
     */
    internal fun submitDataChanged() {
        val dataList = mutableListOf<Any>()
        if (bannerItemData.dataList.isNotEmpty()) {
            dataList.add(bannerItemData)
        }

        if (!teacherItemData.isEmpty()) {
            dataList.add(teacherItemTitle)
            dataList.add(teacherItemData)
        }

        if (courseItemData.isNotEmpty()) {
            dataList.add(courseItemTitle)
            dataList.addAll(courseItemData)
        }
        detailListLive.postValue(dataList)

    }

    /**
     * The default argument is read when the call is made, so a request uses whatever parameters
     * are current at that moment.
     */
    internal fun fetchCourseDataAsync(
        params: CourseParams? = paramsData.value
    ): Deferred<CourseListResponse?> {
        return GlobalScope.async(Dispatchers.IO) {
            // Any exception from the call becomes a null result, so awaiting never throws from the
            // request itself.
            runCatching {
                //调用后台接口
                getApiService().eduServer().listCourse(
                    type = 1,
                    dateType = 2,
                    date = "",
                    userName = params?.userName.orEmpty(),
                    userToken = params?.userToken.orEmpty(),
                    areaId = params?.areaId.orEmpty(),
                    courseId = params?.courseId,
                    gradeId = params?.gradeId,
                    offset = params?.offset,
                    rows = params?.pageSize
                )
            }.getOrNull()
        }
    }

    /**
     * 明星教师
     */
    internal fun fetchTeacherTopListAsync(
        params: CourseParams? = paramsData.value,
        rows: Int = 10
    ): Deferred<TeacherListResponseModel?> {
        return GlobalScope.async(Dispatchers.IO) {
            runCatching {
                //调用后台接口
                getApiService().eduServer().toplistTeacher(
                    userName = params?.userName.orEmpty(),
                    userToken = params?.userToken.orEmpty(),
                    areaId = params?.areaId.orEmpty(),
                    courseId = params?.courseId,
                    gradeId = params?.gradeId,
                    rows = rows
                )
            }.getOrNull()
        }
    }

    /**
     * 选中的内容改变时调用，这个通常是导航切换
     */
    fun refreshParams(itemData: CoursesCategory?) {
        val value = paramsData.value
        // Re-emits only when updateParams reports a change, so selecting the same category again
        // triggers no reload.
        if (value != null && value.updateParams(itemData?.id, null)) {
            paramsData.value = value
        }
    }

    /**
     * 上拉更多，更新参数offset和pageSize
     */
    fun loadMore(offset: Int, pageSize: Int) {
        paramsData.apply {
            // Does nothing if no parameters are set yet.
            val params = value ?: return
            params.offset = offset
            params.pageSize = pageSize
            params.loadMore = true
            // Assigning the same object still notifies observers. This uses setValue, so it must
            // run on the main thread.
            value = params
        }

    }

    /**
     * 下拉刷新，更新参数offset和pageSize
     */
    fun refresh(offset: Int, pageSize: Int) {
        paramsData.apply {
            val params = value ?: return
            params.offset = offset
            params.pageSize = pageSize

            // The flag tells observers that this emission comes from a pull-down refresh.
            params.loadIsRefresh = true
            value = params
        }

    }
}
