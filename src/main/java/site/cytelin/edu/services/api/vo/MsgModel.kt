/*
 * Holds one message read from JSON, with createTime already parsed into a Date, and gives the date
 * text and icon used to show it.
 */
package site.cytelin.edu.services.api.vo

import android.text.format.DateFormat

import com.google.gson.annotations.SerializedName

import java.util.Date

data class MsgModel(
    @SerializedName("createTime")
    val createTime: Date?,

	@SerializedName("id")
    val id: String,

	@SerializedName("msgContent")
    val msgContent: String,

	@SerializedName("status")
    val status: Int,

	@SerializedName("title")
    val title: String,

	@SerializedName("type")
    val type: Int,

	@SerializedName("url")
    val url: String?
) {
    /**
     * Formats the date as year, month and day joined by dots, for example four-digit year,
     * two-digit month and two-digit day.
     */
    fun displayDate(): String {
        // A message without a creation time shows no date.
        return createTime?.let { DateFormat.format("yyyy.MM.dd", it) as String } ?: ""
    }

    // 默认图标的资源地址
    fun displayIcon(): String {
        // Returns a fixed resource URI string, the same for every message whatever its type or
        // status.
        return "android.resource://com.netcoclass.edu/drawable/2131230903"
    }
}
