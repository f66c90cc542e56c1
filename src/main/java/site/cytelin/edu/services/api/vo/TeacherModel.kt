/*
 * Describes one teacher as Gson parses it from JSON, with the totletime key mapped to totalTime.
 * mergeData updates an existing instance in place from another one through reflection, writing the
 * backing fields of val properties as well as the one var, collect.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Field

data class TeacherModel(
    @SerializedName("city")
    val city: String?,
    @SerializedName("collect")
    var collect: Int,
    @SerializedName("course")
    val course: String?,
    @SerializedName("grade")
    val grade: String?,
    @SerializedName("mid")
    val mid: Int,
    @SerializedName("pic")
    val pic: String?,
    @SerializedName("playcount")
    val playcount: Int,
    @SerializedName("schoolname")
    val schoolname: String?,
    @SerializedName("score")
    val score: Int,
    @SerializedName("teacherid")
    val teacherid: Int,
    @SerializedName("teachingage")
    val teachingage: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("truename")
    val truename: String?,
    @SerializedName("university")
    val university: String?,
    @SerializedName("depict")
    val depict: String?,
    @SerializedName("totletime")
    val totalTime: Int,
    @SerializedName("shareurl")
    val shareurl: String,
    @SerializedName("rank")
    val rank: Int
) {

    // Copies every non-null field value of the given model onto this one
    fun mergeData(data: TeacherModel) {
        // the properties' backing fields are private: declaredFields finds them
        val fields: Array<Field> = data.javaClass.declaredFields
        for (field in fields) {
            field.isAccessible = true
            val value: Any? = field.get(data)
            // Null values are skipped, so a partial model that lacks pic leaves this object's pic
            // unchanged. Int fields come back boxed and are never null, so they are always copied,
            // even when the value is 0.
            if (value != null) {
                field.set(this, value)
            }
        }
    }
}
