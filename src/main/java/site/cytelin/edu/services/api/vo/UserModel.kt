/*
 * Holds a user record that Gson fills from the JSON keys named in the annotations, with the nested
 * "_detail" object supplying profile fields. The profile properties read through userDetail on
 * every access. defaultUserIcon and smartName turn the record into display values.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName
import site.cytelin.edu.R
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.user.isTeacherType

/**
 * Data-class equality, hashing and copy cover only the constructor parameters, not the derived
 * properties below.
 */
data class UserModel(
        @SerializedName("areaid")
         var areaid: String?,
        @SerializedName("firstTime")
         val firstTime: String?,
        @SerializedName("gradeid")
         var gradeid: String?,
        @SerializedName("id")
         val id: String?,
        @SerializedName("ip")
         val ip: String?,
        @SerializedName("key_c")
         val keyC: String?,
        @SerializedName("logintime")
         val logintime: String?,
        @SerializedName("memberTypeID")
         val memberTypeID: Int,
        @SerializedName("memberTypeName")
         val memberTypeName: String?,
        @SerializedName("name")
         val name: String?,
        @SerializedName("scheduling")
         val scheduling: String?,
        @SerializedName("token")
         val token: String?,
        @SerializedName("trueName")
         val trueName: String?,
        @SerializedName("nickName")
        val nickName: String?,
        @SerializedName("_detail") var userDetail: UserDetail?
) {
    /**
     * Each getter ignores its initializer and returns null whenever userDetail is null.
     */
    var areaname: String? = ""
        get() = userDetail?.area
    var phone: String? = ""
        get() =    userDetail?.phoneNumber
    var email: String? = ""
        get() = userDetail?.email
    var gradename: String? = ""
        get() =    userDetail?.grade
    var schoolname: String? = ""
        get() =    userDetail?.schoolname
    var schoolnum: String? = ""
        get() =    userDetail?.schoolnum
    var sex: Int? = 0
        get() =    userDetail?.sex
    var nickname: String? = ""
        get() =    userDetail?.nickname
    var headLogo: String? = ""
        get() =     userDetail?.pic?.toRealUrl()
    /**
     * Falls back to the top-level trueName only when the detail value is null; a blank detail
     * truename is still returned.
     */
    var realName: String? = ""
        get() =    userDetail?.truename?:trueName


    fun defaultUserIcon(): Int {//student teacher
        return if (memberTypeID.isTeacherType()) R.drawable.head_teacher_man else R.drawable.head_student_man
    }
    /**
     * Tries nickname, then realName, then name, skipping null or blank values; for example,
     * nickname "  " and realName null gives name, which may itself be null.
     */
    fun smartName(): CharSequence? {
        var sn = nickname
        if (sn.isNullOrBlank()) {
            sn = realName
            if (sn.isNullOrBlank()) {
                sn = name
            }
        }
        return sn
    }
}
