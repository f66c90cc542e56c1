/*
 * Seeds the stub server's student01 record with bought, played and followed items, then signs in.
 * Three screens are opened in turn: play history, my courses and followed teachers. Each must list
 * the seeded data in the expected order. The seeding has to happen before signIn and before each
 * activity is set up, since each screen fetches its rows on setup. Rows are read from the
 * MultiTypeAdapter behind each screen's loaderListView.
 */
package site.cytelin.edu

import android.app.Activity
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.ui.MyCareActivity
import site.cytelin.edu.ui.MyCourseActivity
import site.cytelin.edu.ui.PlayHistoryActivity

@RunWith(RobolectricTestRunner::class)
class MyListsTest {

    private fun items(activity: Activity) = (activity.findViewById<RecyclerView>(R.id.loaderListView).adapter as MultiTypeAdapter).items

    @Test
    fun historyCoursesAndFollowedTeachersListTheServersData() {
        val server = Support.server()
        val member = server.member("student01")!!
        member.bought += listOf("101", "104")
        member.played += listOf("104", "102")
        member.follows += 12
        Support.signIn(server)

        val history = Robolectric.buildActivity(PlayHistoryActivity::class.java).setup().get()
        Support.waitUntil("history") { items(history).isNotEmpty() }
        // 102 was played after 104, so history lists the most recent play first.
        assertEquals(listOf("102", "104"), items(history).map { (it as UnitCourseModel).id })

        val courses = Robolectric.buildActivity(MyCourseActivity::class.java).setup().get()
        Support.waitUntil("courses") { items(courses).size == 3 }
        // The list holds three courses although two were bought. The default order is pinned here
        // and the newest-first order after checking cbNew below.
        assertEquals(listOf("104", "102", "101"), items(courses).map { (it as UnitCourseModel).id })
        courses.findViewById<RadioButton>(R.id.cbNew).isChecked = true
        Support.waitUntil("newest first") { items(courses).map { (it as UnitCourseModel).id } == listOf("101", "102", "104") }

        val care = Robolectric.buildActivity(MyCareActivity::class.java).setup().get()
        Support.waitUntil("followed") { items(care).isNotEmpty() }
        // Only teacher 12 is followed, so the list holds that single teacher's truename.
        assertEquals(listOf("李老师"), items(care).map { (it as TeacherModel).truename })
    }
}
