/*
 * Binds one TeacherModel plus the data1 key, exposed as unitDatas course units.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

class TeacherDetailResponseModel : BaseResponseModel<TeacherModel>() {
    @SerializedName("data1")
    var unitDatas: List<UnitCourseModel>? = null
        private set
}
