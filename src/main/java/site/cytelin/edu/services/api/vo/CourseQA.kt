/*
 * Holds one course question-and-answer entry from JSON; every field is nullable, so callers must
 * handle a missing value in each, including id and parentID.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

data class CourseQA(
    @SerializedName("createTime")
    val createTime: String?,

	@SerializedName("depict")
    val depict: String?,

	@SerializedName("id")
    val id: Int?,

	@SerializedName("img")
    val img: String?,

	@SerializedName("memberName")
    val memberName: String?,

	@SerializedName("parentID")
    val parentID: Int?
)
