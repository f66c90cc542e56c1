/*
 * Extensions that start ARouter destinations either so the result comes back to a fragment, or so
 * the calling activity finishes once the target is reached.
 */
package site.cytelin.edu.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback

/**
 * This will invoke in onActivityResult() of fragment,
 * if you use
 * startActivityForResult(android.content.Intent, int)
 * in previous Activity.
 *
 * @param fragment The fragment which is starting the activity
 */
fun Postcard.navigation(fragment: Fragment, requestCode: Int) {
    // If the fragment has no activity, nothing is started.
    fragment.activity?.let {
        val allocateRequestIndexMethod = FragmentActivity::class.java.getDeclaredMethod("allocateRequestIndex", Fragment::class.java).apply { this.isAccessible = true }
        val startedActivityField = FragmentActivity::class.java.getDeclaredField("mStartedActivityFromFragment").apply { this.isAccessible = true }
        // Reflection sets FragmentActivity internals so the request counts as started from this
        // fragment, which routes the result to its onActivityResult.
        startedActivityField.set(it, true)
        val result = allocateRequestIndexMethod(it, fragment) as Int
        // shl binds looser than +, so this is (index + 1) << 16 plus the low 16 bits of
        // requestCode; index 0 with requestCode 5 gives 65541.
        val realRequestCode = ((result + 1 shl 16) + (requestCode and 0xffff))
        this.navigation(it, realRequestCode)
    }
}

fun Postcard.navigationAndFinish(context: Context, result: Int = Int.MIN_VALUE, data: Intent? = null) {
    this.navigation(context, object : NavigationCallback {
        override fun onFound(postcard: Postcard?) {

        }

        override fun onLost(postcard: Postcard?) {

        }

        // Only arrival finishes. A lost or interrupted route leaves the activity open, and a
        // non-Activity context is never finished.
        override fun onArrival(postcard: Postcard?) {
            if (context is Activity) {
                // Int.MIN_VALUE means no result is set
                if (Int.MIN_VALUE != result) {
                    context.setResult(result, data)
                }
                context.finish()
            }
        }

        override fun onInterrupt(postcard: Postcard?) {

        }
    })
}
