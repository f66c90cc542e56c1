/*
 * Stand-in for the calendar view library (com.haibin.calendarview), which no registry here serves:
 * only the members this app calls. A month grid (MonthViewPager) and a week row (WeekViewPager)
 * among this view's children show the days; a tap selects a day, marked days (setSchemeDate) carry
 * a dot.
 */
package com.haibin.calendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

open class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * No range is kept in this stub, so nothing here calls onCalendarOutOfRange; the library calls
     * it for a tapped day outside its set minimum and maximum dates.
     */
    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar?)

        fun onCalendarSelect(calendar: Calendar?, isClick: Boolean)
    }

    private var listener: OnCalendarSelectListener? = null
    private var schemes: Map<String, Calendar> = emptyMap()
    var selectedCalendar: Calendar = today()
        private set

    init {
        orientation = VERTICAL
    }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener?) {
        this.listener = listener
        render()
        listener?.onCalendarSelect(selectedCalendar, false)
    }

    fun setSchemeDate(schemes: Map<String, Calendar>) {
        this.schemes = schemes
        render()
    }

    private fun weekMode() = pagers<WeekViewPager>().any { it.visibility == View.VISIBLE }

    /** One month (or, in week mode, one week) back; the listener hears of it. */
    fun scrollToPre(smoothScroll: Boolean) = move(-1)

    /**
     * smoothScroll is ignored in this stub, like in scrollToPre; the library animates the page
     * turn when it is true.
     */
    fun scrollToNext(smoothScroll: Boolean) = move(1)

    private fun move(step: Int) {
        val c = selectedCalendar.toJava()
        if (weekMode()) c.add(java.util.Calendar.DATE, 7 * step) else c.add(java.util.Calendar.MONTH, step)
        select(c.toView(), false)
    }

    /**
     * smoothScroll is ignored here as well; the library scrolls to the day with an animation when
     * it is true.
     */
    fun scrollToCalendar(year: Int, month: Int, day: Int, smoothScroll: Boolean, invokeListener: Boolean) {
        val c = Calendar().apply { this.year = year; this.month = month; this.day = day }
        selectedCalendar = c
        render()
        if (invokeListener) listener?.onCalendarSelect(c, false)
    }

    internal fun select(calendar: Calendar, isClick: Boolean) {
        selectedCalendar = calendar
        render()
        listener?.onCalendarSelect(calendar, isClick)
    }

    private fun descendants(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { descendants(v.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> pagers(): List<T> = descendants(this).filterIsInstance<T>()

    private fun render() {
        pagers<MonthViewPager>().forEach { it.show(this, monthDays()) }
        pagers<WeekViewPager>().forEach { it.show(this, weekDays()) }
    }

    private fun monthDays(): List<Calendar?> {
        val first = selectedCalendar.toJava().apply { set(java.util.Calendar.DATE, 1) }
        val lead = first.get(java.util.Calendar.DAY_OF_WEEK) - 1
        val days = first.getActualMaximum(java.util.Calendar.DATE)
        return List(lead) { null } + (1..days).map { d -> Calendar().apply { year = selectedCalendar.year; month = selectedCalendar.month; day = d } }
    }

    private fun weekDays(): List<Calendar?> {
        val start = selectedCalendar.toJava().apply { add(java.util.Calendar.DATE, 1 - get(java.util.Calendar.DAY_OF_WEEK)) }
        return (0 until 7).map { i -> (start.clone() as java.util.Calendar).apply { add(java.util.Calendar.DATE, i) }.toView() }
    }

    internal fun cell(day: Calendar?): TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(0, 12, 0, 12)
        if (day != null) {
            val marked = schemes.values.contains(day)
            text = if (marked) "${day.day}•" else "${day.day}"
            setTextColor(if (day == selectedCalendar) Color.WHITE else if (marked) Color.parseColor("#E64919") else Color.DKGRAY)
            if (day == selectedCalendar) setBackgroundColor(Color.parseColor("#1E88E5"))
            setOnClickListener { select(day, true) }
        }
    }

    companion object {
        internal fun today() = java.util.Calendar.getInstance().toView()

        internal fun java.util.Calendar.toView() = Calendar().also {
            it.year = get(java.util.Calendar.YEAR); it.month = get(java.util.Calendar.MONTH) + 1; it.day = get(java.util.Calendar.DATE)
        }

        internal fun Calendar.toJava(): java.util.Calendar = java.util.Calendar.getInstance().apply {
            clear(); set(year, month - 1, day)
        }
    }
}

/** The days of a month, a week to a row. */
class MonthViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    internal fun show(calendar: CalendarView, days: List<Calendar?>) {
        removeAllViews()
        days.chunked(7).forEach { week ->
            addView(LinearLayout(context).apply {
                week.forEach { addView(calendar.cell(it), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
                repeat(7 - week.size) { addView(View(context), LayoutParams(0, 1, 1f)) }
            })
        }
    }
}

/** The seven days of the selected week. */
class WeekViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    internal fun show(calendar: CalendarView, days: List<Calendar?>) {
        removeAllViews()
        days.forEach { addView(calendar.cell(it), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    }
}
