package site.cytelin.edu

import android.widget.Button
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the app under Robolectric, its host here, as a phone would run it, against
 * the course server stand-in. Prints each screen's texts and writes a PNG of it under target/.
 * Not a test: surefire doesn't pick it up.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * The dialog is looked up by its DialogFragment tag, so a null tag or a missing fragment gives
     * no dialog, and the picture and the printed texts cover the activity alone.
     */
    private fun show(name: String, activity: androidx.fragment.app.FragmentActivity, dialogTag: String? = null) {
        val dialog = dialogTag?.let { Support.dialogOf(activity, it) }
        val file = File("target/start-$name.png")
        Support.screenshot(activity, dialog, file)
        println("== $name: ${activity.javaClass.simpleName}")
        Support.texts(activity.window.decorView).forEach { println("   $it") }
        dialog?.window?.decorView?.let { d -> println("   [dialog]"); Support.texts(d).forEach { println("   $it") } }
        println("   picture: ${file.absolutePath}")
    }

    @Test
    fun start() {
        val server = Support.server()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Support.waitUntil("splash image", 30000) { server.log.contains("/upload/splash.png") }
        Support.settle(2000)
        show("splash", splash)
        Support.waitUntil("privacy dialog", 30000) { splash.supportFragmentManager.findFragmentByTag("SplashActivity") != null }
        show("privacy", splash, "SplashActivity")

        // The dialog is looked up again by tag here; the !! fails the run if the fragment has
        // gone.
        Support.dialogOf(splash, "SplashActivity")!!.findViewById<Button>(R.id.btn_ok).performClick()
        Support.waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        // Robolectric does not start the next activity itself: home is built from the intent the
        // splash recorded, and nextStartedActivity takes that intent off the queue.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        Support.waitUntil("home tab") { server.log.contains("/api/course_list.action") }
        Support.settle(3000)
        show("home", home)
        val nav = home.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.navView)
        // Selecting a tab is followed by 3000 ms of real looper time before its picture, since the
        // tab loads over the network.
        for ((tab, name) in listOf(R.id.nav_teacher to "teacher", R.id.nav_timetable to "timetable", R.id.nav_mine to "mine")) {
            nav.selectedItemId = tab
            Support.settle(3000)
            show(name, home)
        }
        // distinct() prints each request path once, in first-seen order.
        println("server log: ${server.log.distinct()}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The exit status is 1 if any failure was recorded; each failure's trace is printed
            // first.
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
