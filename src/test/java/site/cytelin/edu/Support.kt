package site.cytelin.edu

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import site.cytelin.edu.stub.CourseServer

/**
 * Test and start helpers: the course server stand-in at the app's setting, waiting on the main
 * looper, the texts and a picture of a screen.
 */
object Support {
    /**
     * The last server started. The server getter throws if none was started.
     */
    private var running: CourseServer? = null

    /** The server that [server] started last. */
    val server: CourseServer get() = running!!

    /**
     * The server stand-in at the port of the app's `server_url` setting, fresh for each caller.
     * Also the host's part of the app's start: a phone creates the manifest's content providers as
     * the app starts, Robolectric only when one is asked for; and a phone's app starts in a new
     * process, while FileProvider's cache of roots outlives a test here, with a former test's folders.
     */
    fun server(seed: File = File("stubs/server/seed.json")): CourseServer {
        val app = RuntimeEnvironment.getApplication()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Asking for and closing each provider makes Robolectric create them all, as a phone does
        // when the app starts.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { app.contentResolver.acquireContentProviderClient(it.authority)?.close() }
        // The old server is stopped first because the new one binds the same port.
        running?.stop()
        // The port comes from the app's own server_url, so the app's requests reach this server. A
        // URL with no explicit port gives -1.
        val url = Uri.parse(app.getString(R.string.server_url))
        return CourseServer(url.port, seed).start().also { running = it }
    }

    /** The home screen on its bottom [tab] for a signed-out member, nationwide and every grade. */
    fun homeOnTab(tab: Int): HomeActivity {
        server()
        // Waits until the member is cleared before the screen is built.
        kotlinx.coroutines.runBlocking { site.cytelin.edu.user.UserContext.setCurrentUser(null) }
        // Settings persist between tests, so the city and grade are reset to nationwide and every
        // grade.
        AppSetting.locateCity.value = AppSetting.LocationCity("全国", "全国", "", "0")
        AppSetting.classLevel.value = 0
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
            it.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = tab
        }
    }

    /** Signs [name] in as a finished sign-in would: the server knows the token the app holds. */
    fun signIn(server: CourseServer, name: String = "student01") {
        // The server must know the token the app sends, or the app's requests are treated as
        // signed out.
        server.member(name)!!.token = "t-$name"
        kotlinx.coroutines.runBlocking {
            site.cytelin.edu.user.UserContext.setCurrentUser(com.google.gson.Gson().fromJson(
                """{"name":"$name","token":"t-$name","memberTypeID":2}""", site.cytelin.edu.services.api.vo.UserModel::class.java))
        }
    }

    /** Runs the main looper, advancing its clock, until [condition] holds. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 20000, condition: () -> Boolean) {
        // The deadline is real time. Each round advances the looper clock 100 ms and sleeps 20 ms
        // so server and network threads can answer. A 20000 ms wait therefore covers about 1000
        // looper seconds.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            // The condition is checked before the deadline, so a condition met in the last round
            // still passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for [ms] of real time, so that answers and images arrive. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    fun dialogOf(activity: FragmentActivity, tag: String): Dialog? =
        (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog

    /** The texts of the visible views under [view], in order. */
    fun texts(view: View): List<String> {
        // An invisible or gone view hides its whole subtree.
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /** Lays the screen out at 1080x1920, draws it with any dialog on top, and writes a PNG. */
    fun screenshot(activity: Activity, dialog: Dialog?, file: File) {
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // a first pass starts the drawables' own transitions (a cross-fade starts at its first
        // draw); the picture is the pass a second later
        draw(activity.window.decorView, canvas, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Paints over the first pass, so only the second pass is in the picture.
        canvas.drawColor(Color.WHITE)
        draw(activity.window.decorView, canvas, 1080, 1920)
        dialog?.window?.decorView?.let { decor ->
            canvas.drawColor(0x66000000)
            // AT_MOST lets the dialog wrap its content. It is then centred: a 900-wide dialog is
            // offset (1080 − 900) / 2 = 90.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            decor.layout(0, 0, decor.measuredWidth, decor.measuredHeight)
            canvas.save()
            canvas.translate((1080 - decor.measuredWidth) / 2f, (1920 - decor.measuredHeight) / 2f)
            decor.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun draw(view: View, canvas: Canvas, width: Int, height: Int) {
        // EXACTLY forces the window to the full 1080x1920, whatever its layout asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        view.draw(canvas)
    }
}
