/*
 * Holds the mutable query for a paged teacher list, seeded from the current city, class level and
 * user session. updateParams tells the caller whether anything changed since the last query. The
 * same instance is edited in place and re-posted by the view model.
 */
package site.cytelin.edu.ui.fragments.teacher

import site.cytelin.edu.AppSetting
import site.cytelin.edu.user.UserContext

data class TeacherParams constructor(
    var areaId: String = AppSetting.locateCity.value?.id ?: "0",
    var courseId: Int = 0,
    var gradeId: Int = AppSetting.classLevel.value ?: 0,
    var userName: String? = UserContext.userName,
    var userToken: String? = UserContext.userToken,
    var sortType: Int = 0,
    var offset: Int = 0,
    var pageSize: Int = PAGE_SIZE,
    var loadMore: Boolean = false,
    var loadIsRefresh: Boolean = false,
) {
    companion object {
        const val PAGE_SIZE = 6
    }

    /**
     * Returns true if at least one field changed. For example, calling it with courseId 3 while
     * courseId is already 3 and nothing else has moved returns false.
     */
    fun updateParams(courseId: Int? = null, sortType: Int? = null): Boolean {
        var count = 0
        if (courseId != null && courseId != this.courseId) {
            count++
            this.courseId = courseId
        }
        // Area and grade are re-read from settings on every call, with "0" and 0 when no value is
        // set.
        val area = AppSetting.locateCity.value?.id ?: "0"
        if (area != this.areaId) {
            count++
            this.areaId = area
        }
        val grade = AppSetting.classLevel.value ?: 0
        if (grade != this.gradeId) {
            count++
            this.gradeId = grade
        }
        val userName = UserContext.userName
        val userToken = UserContext.userToken
        if (userName != this.userName) {
            count++
            this.userName = userName
        }
        if (userToken != this.userToken) {
            count++
            this.userToken = userToken
        }
        if (sortType != null && this.sortType != sortType) {
            count++
            this.sortType = sortType
        }
        // A pending load-more always counts as a change and resets paging to offset 0 and
        // PAGE_SIZE, so the query starts again from the first page.
        if (loadMore) {
            loadMore = false
            count++
            pageSize = PAGE_SIZE
            this.offset = 0
        }
        return count != 0
    }
}
