package site.cytelin.edu.ui.fragments.timestable

import com.haibin.calendarview.Calendar
import java.util.Locale

/** The month of a day, as the course list asks for it ("yyyy-MM"). */
fun Calendar.toQueryMonthString(): String = String.format(Locale.US, "%04d-%02d", year, month)
