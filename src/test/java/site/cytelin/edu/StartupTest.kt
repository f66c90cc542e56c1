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
        // The dialog wait alone does not cover the data, so the !! reads below depend on this
        // wait.
        Support.waitUntil("init data") {
            AppData.cityDataLiveData().value != null && AppData.splashResourceLiveData().value != null &&
                server.log.contains("/upload/splash.png")
        }
        val cities = AppData.cityDataLiveData().value!!
        assertEquals("全国", cities[0].name)
        // Entry 0 must be 全国, and the rest are sorted before comparing, so their order from the
        // server does not matter.
        assertEquals(listOf("北京", "广东", "浙江"), cities.drop(1).map { it.name }.sorted())
        assertEquals(listOf("广州市", "深圳市"), cities.first { it.name == "广东" }.list.map { it.name })
        val grades = AppData.gradeTypesLiveData().value!!
        assertEquals(listOf("全部" to -1, "小学" to 1, "一年级" to 2), grades.take(3).map { it.text to it.type })
        assertEquals(listOf("全部", "语文", "数学", "英语"), AppData.courseCategoryLiveData().value!!.map { it.name })
        assertEquals(serverUrl + "upload/splash.png", AppData.splashResourceLiveData().value!![0].img)

        dialog.requireView().findViewById<Button>(R.id.btn_ok).performClick()
        Support.waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertEquals(true, AppSetting.privacyAgreed.value)

        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Support.waitUntil("home again") { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.supportFragmentManager.findFragmentByTag("SplashActivity") == null)
    }
}
