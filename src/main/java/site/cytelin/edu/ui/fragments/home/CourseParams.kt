/*
 * Holds the query parameters for a course list request, taking area, grade and user credentials
 * from app settings and user context by default. updateParams re-reads those values, merges any
 * given course id, type and date, and reports whether anything changed.
 */
package site.cytelin.edu.ui.fragments.home

import site.cytelin.edu.AppSetting
import site.cytelin.edu.user.UserContext

data class CourseParams(
    var areaId: String = AppSetting.locateCity.value?.id ?: "0",     //地址ID
    var courseId: Int = 0,      //课程ID
    var gradeId: Int = AppSetting.classLevel.value ?: 0,       //课程等级
    var userName: String? = UserContext.userName,
    var userToken: String? = UserContext.userToken,
    var courseType: Int = 1,    //课程类型
    var dateStr: String? = null,  //课程日期
    var offset: Int = 0,
    var pageSize: Int = 10,
    var loadMore:Boolean = false,
    var loadIsRefresh: Boolean = false
){
    /**
     * Returns true when at least one field changed; a null cid, ctype or date leaves that field as
     * it is. For example, the same course id with the city going from "3" to "5" returns true.
     */
    fun updateParams(cid: Int?, ctype: Int?, date: String? = null): Boolean {
        var count = 0
        if (cid != null && cid != courseId){
            courseId = cid
            count ++
        }
        val area = AppSetting.locateCity.value?.id ?: "0"
        if (area != areaId) {
            count++
            areaId = area
        }
        val grade = AppSetting.classLevel.value ?: 0
        if (grade != gradeId) {
            count++
            gradeId = grade
        }
        val userName = UserContext.userName
        val userToken = UserContext.userToken
        if (userName != this.userName) {
            count++
            this.userName = userName
        }
        if (userToken != this.userToken) {
            this.userToken = userToken
            count ++
        }
        if (ctype != null && ctype != courseType){
            count ++
            courseType = ctype
        }
        if (date != null && date != dateStr) {
            count ++
            dateStr = date
        }
        // A pending loadMore flag is used up here: it is cleared, paging resets to offset 0 with
        // page size 6, and it counts as a change.
        if (loadMore) {
            loadMore = false
            pageSize = 6
            offset = 0
            count++
        }
        return count != 0
    }

    /**
     * Lists every field except loadIsRefresh.
     */
    override fun toString(): String {
        return "CourseParams(areaId='$areaId', courseId=$courseId, gradeId=$gradeId, userName=$userName, userToken=$userToken, courseType=$courseType, dateStr=$dateStr, offset=$offset, pageSize=$pageSize, loadMore=$loadMore)"
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
