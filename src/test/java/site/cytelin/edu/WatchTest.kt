/*
 * Tests the course watch screen for course 101. The @Before first sets the server's state:
 * student01 has bought 101, and student02 has played it. It then signs student01 in and opens
 * CourseWatchActivity, waiting until its detail is loaded, so every test starts from that screen
 * and that server. The tests cover play logging, a question, a rating, a configuration change, and
 * a share pressed before a course loads.
 */
package site.cytelin.edu

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import site.cytelin.edu.stub.CourseServer
import site.cytelin.edu.ui.dialogs.RatingDialog
import site.cytelin.edu.video.CourseWatchActivity
import site.cytelin.edu.widget.RatingBar

@RunWith(RobolectricTestRunner::class)
class WatchTest {
    private lateinit var server: CourseServer
    private lateinit var watch: CourseWatchActivity

    @Before
    fun watchABoughtCourse() {
        server = Support.server()
        val member = server.member("student01")!!
        member.bought += "101"
        // student02's play gives the one viewer that "观看人数: 1人" shows, while student01's played
        // list starts empty.
        server.member("student02")!!.played += "101"
        Support.signIn(server)
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseWatchActivity::class.java).putExtra("cid", "101").putExtra("tname", "王老师")
        watch = Robolectric.buildActivity(CourseWatchActivity::class.java, intent).setup().get()
        Support.waitUntil("playing") { watch.detail != null }
    }

    @Test
    fun playsTheCourseAndLogsThePlayAfterFiveMinutes() {
        assertEquals("upload/video101.mp4", watch.detail!!.playurl)
        Support.waitUntil("detail tab") { watch.findViewById<TextView>(R.id.courseGK) != null }
        assertEquals("观看人数: 1人", watch.findViewById<TextView>(R.id.courseGK).text.toString())
        assertTrue(server.member("student01")!!.played.isEmpty())
        // Advancing the looper clock by six minutes passes the five-minute mark without real
        // waiting. student01's played list must then be exactly ["101"].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
        Support.waitUntil("play log") { server.member("student01")!!.played == listOf("101") }
    }

    @Test
    fun aQuestionSentShowsInTheList() {
        // Page 1 holds the chat, and its views exist only once that page is created, hence the
        // wait.
        watch.findViewById<ViewPager2>(R.id.viewContentPager).currentItem = 1
        Support.waitUntil("chat") { watch.findViewById<EditText>(R.id.chatSendContent) != null }
        watch.findViewById<EditText>(R.id.chatSendContent).setText("老师，这题怎么做？")
        watch.findViewById<TextView>(R.id.chatSend).performClick()
        Support.waitUntil("question listed") { (watch.findViewById<RecyclerView>(R.id.chatData).adapter?.itemCount ?: 0) == 1 }
        // The server keeps questions by course id, and single() fails unless exactly one was sent.
        assertEquals("老师，这题怎么做？", server.questions["101"]!!.single()["depict"])
    }

    @Test
    fun aRatingReachesTheServerAndAnEmptyOneIsRefused() {
        // A star value with no text is refused with a toast. The test then adds text and submits
        // again, and expects one score of 9.0 on the server for the 4.5 stars set.
        RatingDialog("101", 11).showNow(watch.supportFragmentManager, "rating-dialog")
        val dialog = watch.supportFragmentManager.findFragmentByTag("rating-dialog") as RatingDialog
        dialog.requireView().findViewById<RatingBar>(R.id.ratingBar).setStar(4.5f)
        dialog.requireView().findViewById<TextView>(R.id.submit).performClick()
        Support.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "亲, 请输入内容哦!" }
        dialog.requireView().findViewById<EditText>(R.id.question).setText("讲得很好")
        dialog.requireView().findViewById<TextView>(R.id.submit).performClick()
        Support.waitUntil("rated") { server.scores.isNotEmpty() }
        assertEquals(9.0, server.scores.single()["score"])
    }

    @Test
    fun aChangeThatKeepsTheOrientationAndShareBeforeTheCourseLoadsLeaveTheScreenUp() {
        // A configuration copied from the current one keeps the orientation, and small_id must
        // still be there afterwards.
        watch.onConfigurationChanged(Configuration(watch.resources.configuration))
        assertNotNull(watch.findViewById<View>(R.id.small_id))

        // With the server stopped, the second screen's course never loads, so detail is still null
        // after its second action button is pressed.
        server.stop()
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseWatchActivity::class.java).putExtra("cid", "101")
        val unloaded = Robolectric.buildActivity(CourseWatchActivity::class.java, intent).setup().get()
        unloaded.findViewById<ViewGroup>(R.id.action_group).getChildAt(1).performClick()
        assertNull(unloaded.detail)
    }
}
