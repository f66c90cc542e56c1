package site.cytelin.edu

import android.widget.Button
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import site.cytelin.edu.ui.dialogs.PrivacyPolicyDialog

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @Test
    fun firstStartAsksForConsentThenOpensHomeAndLaterStartsGoStraightOn() {
        val server = Support.server()
        assertTrue(RuntimeEnvironment.getApplication() is AppContext)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Support.waitUntil("privacy dialog") { splash.supportFragmentManager.findFragmentByTag("SplashActivity") != null }
        val dialog = splash.supportFragmentManager.findFragmentByTag("SplashActivity") as PrivacyPolicyDialog
        assertTrue(server.log.contains("/resource/sysdata/initdata.json"))

        dialog.requireView().findViewById<Button>(R.id.btn_ok).performClick()
        Support.waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertEquals(true, AppSetting.isGrteat.value)

        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Support.waitUntil("home again") { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.supportFragmentManager.findFragmentByTag("SplashActivity") == null)
    }
}
