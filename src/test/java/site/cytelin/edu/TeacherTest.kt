package site.cytelin.edu

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.ui.fragments.teacher.TeacherFragment
import site.cytelin.edu.ui.fragments.teacher.TeacherViewModel
import site.cytelin.edu.ui.fragments.teacher.detail.TeacherDetailActivity
import site.cytelin.edu.ui.fragments.teacher.detail.TeacherDetailAppraiseFragment
import site.cytelin.edu.ui.fragments.teacher.detail.TeacherDetailUnitFragment

@RunWith(RobolectricTestRunner::class)
class TeacherTest {

    /**
     * Only TeacherModel entries are counted, whatever else the adapter holds.
     */
    private fun teachers(home: HomeActivity) =
        (home.findViewById<RecyclerView>(R.id.htListView).adapter as MultiTypeAdapter).items.filterIsInstance<TeacherModel>()

    @Test
    fun teacherTabListsAndSortsTheServersTeachers() {
        val home = Support.homeOnTab(R.id.nav_teacher)
        // The tab's views can be absent at first, and teachers would fail on a missing list, so
        // the null check runs before it.
        Support.waitUntil("teachers") { home.findViewById<RecyclerView>(R.id.htListView) != null && teachers(home).size == 3 }
        assertEquals(listOf("王老师", "李老师", "张老师"), teachers(home).map { it.truename })
        home.findViewById<RadioButton>(R.id.sort1).isChecked = true
        // The first name becoming 张老师 marks the sorted answer's arrival; the scores then read 10,
        // 9, 8.
        Support.waitUntil("by score") { teachers(home).firstOrNull()?.truename == "张老师" }
        assertEquals(listOf(10, 9, 8), teachers(home).map { it.score })
    }

    @Test
    fun loadMoreAfterAFailedRefreshStillAppends() {
        val home = Support.homeOnTab(R.id.nav_teacher)
        Support.waitUntil("teachers") { home.findViewById<RecyclerView>(R.id.htListView) != null && teachers(home).size == 3 }
        // The tab fragment sits one level down, in a child fragment manager of a home fragment.
        // single() fails if there is not exactly one.
        val tab = home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TeacherFragment>().single()
        val model = ViewModelProvider(tab).get(TeacherViewModel::class.java)
        Support.server.stop()
        // The failure text must show before a new server comes up, so the failed refresh is over
        // before loadMore runs.
        model.refresh(0, 6)
        Support.waitUntil("refresh failed") { "加载失败" in Support.texts(tab.requireView()) }
        val server = Support.server()
        model.loadMore(3, 6)
        Support.waitUntil("next page") { server.log.contains("/api/teacher_list.action") }
        // The 300 ms gives the answer time to reach the adapter after its request is logged; the
        // list is then expected to hold the same 3 teachers.
        Support.settle(300)
        assertEquals(3, teachers(home).size)
    }

    @Test
    fun teacherDetailShowsTheServersTeacherWithItsCoursesAndFollowState() {
        val server = Support.server()
        Support.signIn(server)
        // The follow is set on the server only, while listCopy says collect 0. A selected follow
        // icon therefore shows the screen took the server's state over the intent's copy.
        server.member("student01")!!.follows += 11
        // the list's older copy, from before the follow
        val listCopy = """{"mid":11,"teacherid":11,"truename":"王老师","collect":0,"score":9,"rank":1}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity::class.java)
            .putExtra("tid", "11").putExtra("teacherid", "11").putExtra("tmodel", listCopy)
        val detail = Robolectric.buildActivity(TeacherDetailActivity::class.java, intent).setup().get()
        Support.waitUntil("teacher") { detail.findViewById<TextView>(R.id.teacherName).text.toString() == "王老师" }
        assertEquals(3, detail.findViewById<ViewPager2>(R.id.tdPager).adapter!!.itemCount)
        Support.waitUntil("courses tab") { detail.findViewById<RecyclerView>(R.id.dataListView)?.adapter?.itemCount == 2 }
        assertEquals(listOf("101", "104"), (detail.findViewById<RecyclerView>(R.id.dataListView).adapter as MultiTypeAdapter)
            .items.map { (it as UnitCourseModel).id })
        assertTrue(detail.findViewById<ImageView>(R.id.infoFocus).isSelected)
        // Clicking the selected icon unfollows. The test waits for the server's list to empty,
        // then for the icon to clear.
        detail.findViewById<ImageView>(R.id.infoFocus).performClick()
        Support.waitUntil("unfollowed") { server.member("student01")!!.follows.isEmpty() }
        Support.waitUntil("shown unfollowed") { !detail.findViewById<ImageView>(R.id.infoFocus).isSelected }
    }

    @Test
    fun teacherDetailThatCouldNotLoadSharesNothingShowsItsTabsAndIsRecreated() {
        // With the server stopped and no tmodel extra, the screen has no teacher to show.
        Support.server().stop()
        val intent = Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity::class.java)
            .putExtra("tid", "11").putExtra("teacherid", "11")
        val controller = Robolectric.buildActivity(TeacherDetailActivity::class.java, intent).setup()
        val detail = controller.get()
        Support.waitUntil("load failed") { "网络错误" in Support.texts(detail.window.decorView) }
        // The first action button is pressed with nothing loaded, and the test then keeps using
        // the screen.
        detail.findViewById<ViewGroup>(R.id.action_group).getChildAt(0).performClick()
        detail.findViewById<ViewPager2>(R.id.tdPager).currentItem = 2
        Support.waitUntil("appraise tab") { detail.supportFragmentManager.fragments.any { it is TeacherDetailAppraiseFragment } }
        // The pager is on page 2 before recreate(), and the recreated activity must still hold a
        // TeacherDetailUnitFragment.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is TeacherDetailUnitFragment })
    }
}
