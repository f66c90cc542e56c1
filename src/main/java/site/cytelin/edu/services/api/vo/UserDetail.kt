package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable because the server may omit any key. The JSON keys "phone" and
 * "emaill" map to phoneNumber and email.
 */
data class UserDetail (
    @SerializedName("area")
    val area: String?,
    @SerializedName("areaid")
    val areaid: Int?,
    @SerializedName("emaill")
    val email: String?,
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
