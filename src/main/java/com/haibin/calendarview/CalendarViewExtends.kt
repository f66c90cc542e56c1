package com.haibin.calendarview

import android.content.Context
import android.util.AttributeSet
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The timetable's calendar: the days with courses are marked.
 */
class CalendarViewExtends @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CalendarView(context, attrs) {

    /** Marks exactly these days, dropping the marks of before. */
    fun replaceSchemeDate(days: Set<Calendar>?) {
        // Null counts as no days. Two days with the same text keep the later one.
        setSchemeDate(days.orEmpty().associateBy { it.toString() })
    }
}

/** A course's start ("yyyy-MM-dd HH:mm") as a date. */
fun String?.toDateTime(): Date? =
    this?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(it) }

/** A chosen day ("yyyy-M-d") as a date. */
fun String?.toDay(): Date? =
    this?.let { SimpleDateFormat("yyyy-M-d", Locale.US).parse(it) }

/** True when both dates fall in the same week (Sunday to Saturday). */
fun Date?.isSameWeekAs(other: Date?): Boolean {
    if (this == null || other == null) return false
    val a = java.util.Calendar.getInstance().apply { time = this@isSameWeekAs }
    val b = java.util.Calendar.getInstance().apply { time = other }
    // Steps back to the week's Sunday, since DAY_OF_WEEK runs 1 (Sunday) to 7. Wednesday (4) moves
    // back 3 days.
    a.add(java.util.Calendar.DATE, 1 - a.get(java.util.Calendar.DAY_OF_WEEK))
    b.add(java.util.Calendar.DATE, 1 - b.get(java.util.Calendar.DAY_OF_WEEK))
    // Comparing the two Sundays by year and day of year also holds for a week that crosses New
    // Year.
    return a.get(java.util.Calendar.YEAR) == b.get(java.util.Calendar.YEAR) &&
        a.get(java.util.Calendar.DAY_OF_YEAR) == b.get(java.util.Calendar.DAY_OF_YEAR)
}

/** The calendar day a course starts on ("yyyy-MM-dd HH:mm"), to mark it. */
fun String.toCalendarIndicator(): Calendar? = toDateTime()?.let { date ->
    val c = java.util.Calendar.getInstance().apply { time = date }
    Calendar().also {
        // java.util.Calendar counts months from 0 and this Calendar from 1, so March is 2 then 3.
        it.year = c.get(java.util.Calendar.YEAR); it.month = c.get(java.util.Calendar.MONTH) + 1; it.day = c.get(java.util.Calendar.DATE)
    }
}
