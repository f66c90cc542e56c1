/*
 * Density conversions and a horizontal shake animation for views.
 */
package site.cytelin.edu.extensions

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.TypedValue
import android.view.View
import site.cytelin.edu.AppContext

/**
 * Uses the app context's display metrics and truncates, so 3.dp at density 2.75 gives 8.
 */
inline val Int.dp: Int
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), AppContext.getContext().resources.displayMetrics).toInt()


inline val Float.dp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, AppContext.getContext().resources.displayMetrics)

/**
 * Shake the view
 *
 * @param offsetX offset for x coordinate
 * @param duration Duration of the animation
 */
fun View.shake(offsetX: Float = 40f.dp, duration: Long = 200) {
    ObjectAnimator.ofFloat(this, "translationX", 0f, -offsetX, offsetX, 0f).apply {
        this.duration = duration
        // One reversed repeat plays 0, -offsetX, offsetX, 0 and then back again, taking twice the
        // duration.
        this.repeatCount = 1
        this.repeatMode = ValueAnimator.REVERSE
    }.start()
}
