/*
 * Provides toast extensions on Context, Fragment and any value, all routed into the Context
 * version. That version shows a centered toast on the main thread and cancels the previous one
 * first, so toasts replace each other instead of queuing.
 */
package site.cytelin.edu.ui.helpers

import android.content.Context
import android.view.Gravity
import android.widget.Toast

import androidx.fragment.app.Fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import site.cytelin.edu.core.ActivityStack
import site.cytelin.edu.extensions.getDp

/**
 * Read and written only inside main-dispatcher coroutines, so it always refers to the last toast
 * shown.
 */
private var preToast: Toast? = null

//快速全局提示
fun Context.toast(text: CharSequence,
                  duration: Int = Toast.LENGTH_SHORT) {
    GlobalScope.launch(Dispatchers.Main) {
        preToast?.cancel()
        Toast.makeText(this@toast, text, duration).apply {
            // Centers the toast and shifts it by getDp(100).
            setGravity(Gravity.CENTER, 0, getDp(100))
            show()
            preToast = this
        }
    }
}

//快速全局提示
fun Any?.toast(text: CharSequence,
              duration: Int = Toast.LENGTH_SHORT) {
    // Nothing is shown when there is no top activity.
    ActivityStack.topActivity?.toast(text, duration)
}

//快速全局提示
fun Fragment.toast(text: CharSequence,
                   duration: Int = Toast.LENGTH_SHORT) {
    // A fragment that is not attached has a null context, so no toast appears.
    context?.toast(text, duration)
}
