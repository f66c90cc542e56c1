/*
 * Gson maps course-unit JSON onto this data class, with alternate keys letting starttime, endtime
 * and Price also arrive as startTime, endTime and price. Equality and hashing are overridden to
 * depend on id alone, replacing the all-field versions a data class would generate.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class UnitCourseModel(
    @SerializedName("buycount")
    val buycount: Int,
    @SerializedName("buystate")
    val buystate: Int,
    @SerializedName("buyselect")
    val buyselect: Int,
    @SerializedName("collectc")
    val collectc: Int,
    @SerializedName("mid")
    val mid: Int,
    @SerializedName("course")
    val course: String?,
    @SerializedName(value = "endtime", alternate = ["endTime"])
    val endtime: String?,
    @SerializedName("grade")
    val grade: String?,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName(value = "Price", alternate = ["price"])
    val price: BigDecimal,
    @SerializedName("schoolname")
    var schoolname: String?,
    @SerializedName(value = "starttime", alternate = ["startTime"])
    val starttime: String?,
    @SerializedName("state")
    val state: Int,
    @SerializedName("teacherpic")
    var teacherpic: String?,
    @SerializedName("pic")
    val pic: String?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("unitids")
    val unitids: String?,
    @SerializedName("timetableid")
    val timetableid: Int,
    @SerializedName("stateT")
    val stateT : Int,
    @SerializedName("truename")
    var truename : String?
) {
    // 重写 equals 和 hashCode 方法以比较 id
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other yields a null javaClass, so a null argument is rejected here.
        if (javaClass != other?.javaClass) return false

        other as UnitCourseModel

        // Records sharing an id are equal even if price or state differ, so a set keeps only one
        // of them.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashing id alone keeps hashCode consistent with equals.
        return id.hashCode()
    }
}
