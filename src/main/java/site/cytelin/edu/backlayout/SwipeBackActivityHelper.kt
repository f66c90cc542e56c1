/*
 * Call onActivityCreate before onPostCreate. The first clears the window background and makes the
 * layout; the second moves the content into it. In the reverse order swipeBackLayout is still
 * unset and the call throws.
 */
package site.cytelin.edu.backlayout

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/**
 * Puts a [SwipeBackLayout] between an activity's window and its content.
 */
class SwipeBackActivityHelper(private val activity: Activity) {

    lateinit var swipeBackLayout: SwipeBackLayout
        private set

    fun onActivityCreate() {
        activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        swipeBackLayout = SwipeBackLayout(activity)
    }

    fun onPostCreate() {
        swipeBackLayout.attachToActivity(activity)
    }
}
