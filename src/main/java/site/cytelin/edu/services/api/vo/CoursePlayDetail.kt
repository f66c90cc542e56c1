/*
 * Holds one course's playback details as read by Gson under the @SerializedName JSON keys, and
 * answers which state the course is in.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

data class CoursePlayDetail(
    @SerializedName("buystate")
    val buystate: Int,
    
	@SerializedName("depict")
    val depict: String?,

	@SerializedName("handouturl")
    val handouturl: String?,

	@SerializedName("course")
    val course: String?,

	@SerializedName("grade")
    val grade: String?,

	@SerializedName("id")
    val id: Int,

	@SerializedName("name")
    val name: String?,

	@SerializedName("playurl")
    val playurl: String?,

	@SerializedName("state")
    val state: Int, // 2直播中 3录制成功 6可试看

	@SerializedName("playcount")
    val playcount: Int,

	@SerializedName("buycount")
    val buycount: Int,

	@SerializedName("shareurl")
    val shareurl: String,

	@SerializedName("teacher")
    val teacher: TeacherModel?
) {
    /**
     * The three checks compare state with different values, so at most one is true, and a state
     * outside 2, 3 and 6 makes all of them false.
     */
    fun inLive(): Boolean {
        return this.state  == 2
    }
    fun isRecord(): Boolean {
        return this.state  == 3
    }
    fun hasTryIt(): Boolean {
        return this.state == 6
    }
}
