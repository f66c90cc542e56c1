/*
 * Tests SettingActivity and UserEditActivity against the stub server. The settings test covers
 * switches that persist into a new screen and cache clearing with its size label. The sign-out
 * test checks that the stored member file is removed, and the profile test checks that a new
 * nickname and photo reach the server. Rows are located by their title text. Signing in waits for
 * the member detail, so later steps see a loaded member.
 */
package site.cytelin.edu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.cytelin.edu.stub.CourseServer
import site.cytelin.edu.ui.SettingActivity
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.user.UserEditActivity
import site.cytelin.edu.widget.SwitchView

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Returns the first direct child of contentLayout whose title matches. first throws if no row
     * has that title, which fails the test.
     */
    private fun row(activity: SettingActivity, title: String): View {
        val content = activity.findViewById<ViewGroup>(R.id.contentLayout)
        return (0 until content.childCount).map { content.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title)?.text == title }
    }

    private fun signIn() {
        Support.signIn(Support.server())
        Support.waitUntil("detail") { UserContext.currentUser?.userDetail != null }
    }

    @Test
    fun switchesAreKeptAndClearingEmptiesTheCache() {
        // Clearing the user first shows the settings with no member signed in.
        runBlocking { UserContext.setCurrentUser(null) }
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val wifi = row(settings, "仅在Wifi下播放视频").findViewById<SwitchView>(R.id.s_switch)
        assertTrue(wifi.isChecked)
        // Turning wifi-only off must write AppSetting.playWithOnlyWifi at once. A new
        // SettingActivity then shows the switch off.
        wifi.isChecked = false
        assertEquals(false, AppSetting.playWithOnlyWifi.value)
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertFalse(row(again, "仅在Wifi下播放视频").findViewById<SwitchView>(R.id.s_switch).isChecked)

        // The file is written before the activity is built, so 4096 bytes show as 4.00KB (4096 /
        // 1024 = 4, two decimals). Clicking the row deletes it, and the label drops to 0B on the
        // same screen.
        app.cacheDir.resolve("old.bin").writeBytes(ByteArray(4096))
        val fresh = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("4.00KB", row(fresh, "清除缓存").findViewById<TextView>(R.id.desc).text.toString())
        row(fresh, "清除缓存").performClick()
        assertFalse(app.cacheDir.resolve("old.bin").exists())
        assertEquals("0B", row(fresh, "清除缓存").findViewById<TextView>(R.id.desc).text.toString())
    }

    @Test
    fun signOutForgetsTheMember() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // edu_user_info must exist while signed in. Sign-out has to delete it, clear the login and
        // finish the screen.
        assertTrue(app.getFileStreamPath("edu_user_info").exists())
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.logout).performClick()
        assertFalse(UserContext.hasLogin())
        assertFalse(app.getFileStreamPath("edu_user_info").exists())
        assertTrue(settings.isFinishing)
    }

    @Test
    fun profileEditWithANewPhotoIsSavedOnTheServer() {
        signIn()
        val edit = Robolectric.buildActivity(UserEditActivity::class.java).setup().get()
        row(edit, "用户昵称").findViewById<EditText>(R.id.desc).setText("新昵称")
        val picture = RuntimeEnvironment.getApplication().filesDir.resolve("me.png")
        picture.writeBytes(CourseServer.solidPng(64, 64, 30, 120, 200))
        // Tapping 头像 starts a picker for a result. The test answers that request itself, passing
        // the PNG written just above.
        row(edit, "头像").performClick()
        val asked = shadowOf(edit).nextStartedActivityForResult
        assertNotNull(edit.packageManager.resolveActivity(asked.intent, 0))
        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia().apply { path = picture.absolutePath })))
        // The save action is the first child of action_group.
        val save = edit.findViewById<ViewGroup>(R.id.action_group).getChildAt(0)
        save.performClick()
        Support.waitUntil("saved") { edit.isFinishing }
        val member = Support.server.member("student01")!!
        assertEquals("新昵称", member.nickName)
        // The server stores the upload under upload/. The current user's headLogo only matches
        // serverUrl plus that path once the app has reloaded the member.
        assertTrue(member.pic.startsWith("upload/"))
        Support.waitUntil("new photo") { UserContext.currentUser?.headLogo == serverUrl + member.pic }
    }
}
