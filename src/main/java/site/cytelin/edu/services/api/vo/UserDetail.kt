package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable because the server may omit any key. The JSON key "phone" maps to
 * phoneNumber, and "emaill" is kept as spelled so it still matches.
 */
data class UserDetail (
    @SerializedName("area")
    val area: String?,
    @SerializedName("areaid")
    val areaid: Int?,
    @SerializedName("emaill")
    val emaill: String?,
    @SerializedName("grade")
    val grade: String?,
    @SerializedName("gradeid")
    val gradeid: Int?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("membertypeid")
    val membertypeid: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("nickname")
    val nickname:String?,
    @SerializedName("pic")
    val pic: String?,
    @SerializedName("schoolname")
    val schoolname: String?,
    @SerializedName("schoolnum")
    val schoolnum: String?,
    @SerializedName("sex")
    val sex: Int?,
    @SerializedName("truename")
    val truename: String?,
    @SerializedName("phone")
    val phoneNumber: String?
)
