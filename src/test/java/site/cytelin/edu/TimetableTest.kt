/*
 * Opens the timetable tab for a signed-out member and checks that clicking today's cell in the
 * week strip lists that day's one course, 101.
 */
package site.cytelin.edu

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.haibin.calendarview.WeekViewPager
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import site.cytelin.edu.services.api.vo.UnitCourseModel

@RunWith(RobolectricTestRunner::class)
class TimetableTest {

    @Test
    fun listsTheCoursesOfAChosenDay() {
        val home = Support.homeOnTab(R.id.nav_timetable)
        val today = Calendar.getInstance().get(Calendar.DATE)
        // Gives null while the week pager is absent. Cells are matched on their day-of-month text
        // with any trailing '•' removed, so a marked day still matches.
        fun todayCell() = home.findViewById<WeekViewPager>(R.id.vp_week)?.let { week ->
            (0 until week.childCount).map { week.getChildAt(it) as TextView }.firstOrNull { it.text.trimEnd('•') == "$today" }
        }
        Support.waitUntil("today's cell") { todayCell() != null }

        todayCell()!!.performClick()
        val list = home.findViewById<RecyclerView>(R.id.ttDataListView)
        // The indicator text is waited on before the adapter is read, so the list holds that day's
        // answer.
        Support.waitUntil("today's live course") { home.findViewById<TextView>(R.id.todayIndicator).text.toString() == "当天共 1 节课" }
        assertEquals(listOf("101"), (list.adapter as MultiTypeAdapter).items.map { (it as UnitCourseModel).id })
    }
}
