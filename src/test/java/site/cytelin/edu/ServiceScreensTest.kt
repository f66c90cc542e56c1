/*
 * Covers the service screens against a fresh stub server, with student01 signed in before each
 * test. The screens under test are search with its hot tags, per-member messages, the FAQ page,
 * and feedback with and without a picture. The upgrade dialog and its download are covered too, as
 * are deep links routed through SchemaFilterActivity. Screens are started with Robolectric and fed
 * input through their views or through hand-made activity results. Results are checked against
 * both the screen rows and what the server recorded: its request log, opinions and member data.
 */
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
import site.cytelin.edu.core.SchemaFilterActivity
import site.cytelin.edu.services.api.vo.MsgModel
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.stub.CourseServer
import site.cytelin.edu.ui.CourseDetailActivity
import site.cytelin.edu.ui.CustomerServiceActivity
import site.cytelin.edu.ui.MessageCenterActivity
import site.cytelin.edu.ui.ReportActivity
import site.cytelin.edu.ui.binders.MessageItemData
import site.cytelin.edu.ui.dialogs.AppUpgradeDialog
import site.cytelin.edu.ui.fragments.teacher.detail.TeacherDetailActivity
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
        // The three tag views in keycloud are the hot keywords, loaded before anything is typed.
        Support.waitUntil("hot tags") { search.findViewById<JWFlowLayout>(R.id.keycloud).childCount == 3 }
        search.findViewById<EditText>(R.id.searchKeywordEdit).setText("数学")
        // Typing alone starts the search, with no submit click. Results are compared as a set, so
        // their order does not matter.
        Support.waitUntil("results") { items(search).isNotEmpty() }
        assertEquals(setOf("101", "104"), items(search).map { (it as UnitCourseModel).id }.toSet())
        search.findViewById<EditText>(R.id.searchKeywordEdit).setText("")
        // Clearing the keyword must bring the hot tag area back straight away, with no wait.
        assertEquals(android.view.View.VISIBLE, search.findViewById<LinearLayout>(R.id.hotLayout).visibility)
    }

    @Test
    fun eachMemberSeesTheirOwnMessagesAndTheFaqComesWithThePhone() {
        // A new MessageCenterActivity is built per call, so each call fetches the messages of the
        // member signed in at that moment.
        fun messages(): List<String> {
            val messages = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
            Support.waitUntil("messages") { items(messages).isNotEmpty() }
            return items(messages).map { (it as MessageItemData).title }
        }
        assertEquals(listOf("欢迎"), messages())
        Support.signIn(server, "student02")
        assertEquals(listOf("课程提醒"), messages())
        // a message that came without a time shows no date
        assertEquals("", MsgModel(null, "3", "开课了", 0, "提醒", 1, null).displayDate())

        val service = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        // qRect gets one child per FAQ entry, each with its own faqQuestion view. Two entries are
        // expected here, the first being 如何购买课程？.
        Support.waitUntil("faq") { service.findViewById<LinearLayout>(R.id.qRect).childCount == 2 }
        assertEquals("如何购买课程？", service.findViewById<LinearLayout>(R.id.qRect).getChildAt(0).findViewById<TextView>(R.id.faqQuestion).text.toString())
        assertEquals("客服电话:  400-000-0000", service.findViewById<TextView>(R.id.kfPhone).text.toString())
    }

    /**
     * Fills in the question and phone, optionally attaches a picture, then submits. The screen
     * finishing is taken as the sign that the feedback went out.
     */
    private fun feedback(withPicture: Boolean) {
        val report = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        report.findViewById<EditText>(R.id.question).setText("视频卡顿")
        report.findViewById<EditText>(R.id.phone).setText("13800000001")
        if (withPicture) {
            val picture = RuntimeEnvironment.getApplication().filesDir.resolve("shot.png")
            // The PNG is written before the picker is opened, so the LocalMedia handed back points
            // at real bytes.
            picture.writeBytes(CourseServer.solidPng(64, 64, 200, 30, 30))
            report.findViewById<ImageView>(R.id.addAction).performClick()
            // The picker intent must resolve to an activity. Its result is then delivered by hand,
            // with the picture in EXTRA_RESULT_SELECTION.
            val asked = shadowOf(report).nextStartedActivityForResult
            assertNotNull(report.packageManager.resolveActivity(asked.intent, 0))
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
        // The server keeps opinions in send order, so index 0 is the one sent without a picture.
        assertEquals(listOf("视频卡顿", "视频卡顿"), server.opinions.map { it["content"] })
        assertNull(server.opinions[0]["img"])
        assertTrue((server.opinions[1]["img"] as String).startsWith("file:"))
    }

    @Test
    fun upgradeDialogOnlyForANewerVersion() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Waiting on the log means the no-dialog check runs after the upgrade answer came back,
        // not before it.
        Support.waitUntil("asked") { server.log.contains("/api/member_upgrade.action") }
        assertTrue(home.supportFragmentManager.fragments.none { it is AppUpgradeDialog })

        // Raising the server's latest version makes the next home screen offer an upgrade.
        server.latestVersion = 16
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Support.waitUntil("upgrade dialog") { again.supportFragmentManager.fragments.any { it is AppUpgradeDialog } }
        // 立即升级: the package is downloaded, passes the md5 check and goes to the installer
        (again.supportFragmentManager.fragments.first { it is AppUpgradeDialog } as AppUpgradeDialog)
            .requireView().findViewById<TextView>(R.id.action).performClick()
        val app = RuntimeEnvironment.getApplication()
        var install: Intent? = null
        // The install request is read from the application's started activities and filtered to
        // ACTION_VIEW. The type checked is the APK MIME type.
        Support.waitUntil("install asked") { install = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)

        // closed while the package downloads: the download stops and the screen stays up
        app.getExternalFilesDir("upgrade")!!.listFiles()!!.forEach { it.delete() }
        val third = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Support.waitUntil("upgrade dialog again") { third.supportFragmentManager.fragments.any { it is AppUpgradeDialog } }
        val dialog = third.supportFragmentManager.fragments.first { it is AppUpgradeDialog } as AppUpgradeDialog
        dialog.requireView().findViewById<TextView>(R.id.action).performClick()
        dialog.dialog!!.cancel()
        Support.settle(1000)
        // After the cancel and a one-second settle, the dialog fragment no longer has a view.
        assertNull(dialog.view)
    }

    @Test
    fun deepLinksOpenTheirScreenWithTheirIds() {
        // Each link goes into SchemaFilterActivity as an ACTION_VIEW intent. The activity it
        // starts is returned so the test can open that screen itself.
        fun follow(link: String): Intent {
            val filter = Robolectric.buildActivity(SchemaFilterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
            Support.waitUntil("opened") { shadowOf(filter).peekNextStartedActivity() != null }
            return shadowOf(filter).nextStartedActivity
        }
        assertEquals(CustomerServiceActivity::class.java.name, follow("cytelin://edu/app/customer").component!!.className)
        // The teacher id travels as query parameters, and the detail screen must load the server's
        // teacher 12.
        val teacher = Robolectric.buildActivity(TeacherDetailActivity::class.java, follow("cytelin://edu/app/teach/detail?tid=12&teacherid=12")).setup().get()
        Support.waitUntil("teacher") { teacher.findViewById<TextView>(R.id.teacherName).text.toString() == "李老师" }
        // unitModel is JSON inside the link, so it is URL-encoded. The course description is then
        // loaded from the server for id 103.
        val unit = Uri.encode("""{"id":"103","mid":13}""")
        val course = Robolectric.buildActivity(CourseDetailActivity::class.java, follow("cytelin://edu/course/detail?unitModel=$unit&tid=13&teacherid=13")).setup().get()
        Support.waitUntil("course") { course.findViewById<TextView>(R.id.detailDesc).text.toString() == "读懂文言文的方法。" }
    }
}
