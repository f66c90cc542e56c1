package site.cytelin.edu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.cytelin.edu.core.SchemaFilterActivity
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.stub.CourseServer
import site.cytelin.edu.ui.CustomerServiceActivity
import site.cytelin.edu.ui.MessageCenterActivity
import site.cytelin.edu.ui.ReportActivity
import site.cytelin.edu.ui.binders.MessageItemData
import site.cytelin.edu.ui.dialogs.AppUpgradeDialog
import site.cytelin.edu.widget.JWFlowLayout

@RunWith(RobolectricTestRunner::class)
class ServiceScreensTest {
    private lateinit var server: CourseServer

    @Before
    fun signIn() {
        server = Support.server()
        Support.signIn(server)
    }

    private fun items(activity: Activity) = (activity.findViewById<RecyclerView>(R.id.loaderListView).adapter as MultiTypeAdapter).items

    @Test
    fun searchFindsCoursesAndAnEmptyKeywordShowsTheHotTags() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        Support.waitUntil("hot tags") { search.findViewById<JWFlowLayout>(R.id.keycloud).childCount == 3 }
        search.findViewById<EditText>(R.id.searchKeywordEdit).setText("数学")
        Support.waitUntil("results") { items(search).isNotEmpty() }
        assertEquals(setOf("101", "104"), items(search).map { (it as UnitCourseModel).id }.toSet())
        search.findViewById<EditText>(R.id.searchKeywordEdit).setText("")
        assertEquals(android.view.View.VISIBLE, search.findViewById<LinearLayout>(R.id.hotLayout).visibility)
    }

    @Test
    fun messagesAndFaqComeFromTheServer() {
        val messages = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        Support.waitUntil("messages") { items(messages).isNotEmpty() }
        assertEquals("欢迎", (items(messages).single() as MessageItemData).title)

        val service = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        Support.waitUntil("faq") { service.findViewById<LinearLayout>(R.id.qRect).childCount == 2 }
        assertEquals("如何购买课程？", service.findViewById<LinearLayout>(R.id.qRect).getChildAt(0).findViewById<TextView>(R.id.faqQuestion).text.toString())
    }

    private fun feedback(withPicture: Boolean) {
        val report = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        report.findViewById<EditText>(R.id.question).setText("视频卡顿")
        report.findViewById<EditText>(R.id.phone).setText("13800000001")
        if (withPicture) {
            val picture = RuntimeEnvironment.getApplication().filesDir.resolve("shot.png")
            picture.writeBytes(CourseServer.solidPng(64, 64, 200, 30, 30))
            report.findViewById<ImageView>(R.id.addAction).performClick()
            val asked = shadowOf(report).nextStartedActivityForResult
            val media = LocalMedia().apply { path = picture.absolutePath }
            shadowOf(report).receiveResult(asked.intent, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))
        }
        report.findViewById<TextView>(R.id.submit).performClick()
        Support.waitUntil("sent") { report.isFinishing }
    }

    @Test
    fun feedbackIsSentWithAndWithoutAPicture() {
        feedback(withPicture = false)
        feedback(withPicture = true)
        assertEquals(listOf("视频卡顿", "视频卡顿"), server.opinions.map { it["content"] })
        assertNull(server.opinions[0]["img"])
        assertTrue((server.opinions[1]["img"] as String).startsWith("file:"))
    }

    @Test
    fun upgradeDialogOnlyForANewerVersion() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Support.waitUntil("asked") { server.log.contains("/api/member_upgrade.action") }
        assertTrue(home.supportFragmentManager.fragments.none { it is AppUpgradeDialog })

        server.latestVersion = 16
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Support.waitUntil("upgrade dialog") { again.supportFragmentManager.fragments.any { it is AppUpgradeDialog } }
    }

    @Test
    fun deepLinkOpensItsScreen() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("cytelin://edu/app/customer"))
        val filter = Robolectric.buildActivity(SchemaFilterActivity::class.java, intent).setup().get()
        Support.waitUntil("opened") { shadowOf(filter).peekNextStartedActivity() != null }
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(filter).nextStartedActivity.component!!.className)
    }
}
