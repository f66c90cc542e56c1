/*
 * Turns raw course fields into display text: a one-based index, a live time range built from two
 * timestamp strings, and labels for numeric live state and type codes.
 */
package site.cytelin.edu.services.api.vo

import android.text.format.DateFormat

import java.text.SimpleDateFormat
import java.util.Date

// 从0开始的序号转为从1开始显示
val Int.displayIndex: String
    get() = (this + 1).toString()

/**
 * Both strings must match yyyy-MM-dd HH:mm; the begin time is formatted with endFormat and the end
 * time with hours and minutes only, joined by a hyphen.
 */
fun genLiveDateRange(beginDateStr: String?, endDateStr: String?, endFormat: String = "MM月dd日 EE HH:mm"): String {
    if (beginDateStr != null && endDateStr != null) {
        val beginDate: Date? = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(beginDateStr)
        val endDate: Date? = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(endDateStr)
        if (beginDate != null && endDate != null) {
            return "${DateFormat.format(endFormat, beginDate)}-${DateFormat.format("HH:mm", endDate)}"
        }
    }
    // Reached when either input is null.
    return ""
}

/**
 * Any code other than 1 or 2, including 0, reads as recorded.
 */
val Int.liveState: String
    get() = when (this) {
        1 -> "未直播"
        2 -> "正在直播"
        else -> "录制成功"
    }

val Int.liveType: String
    get() = when (this) {
        1, 2 -> "直播"
        3 -> "回放"
        else -> ""
    }
