/*
 * Counts down on a TextView. The caller starts it with refresh, which shows the remaining seconds
 * and reposts this runnable after stepTime. When the count reaches zero, the view shows
 * finishText, or normalText if finishText is empty, and is enabled again.
 */
package site.cytelin.edu.extensions

import android.text.TextUtils
import android.widget.TextView

import java.util.concurrent.atomic.AtomicInteger

internal class TickRunnable(
    private val view: TextView,
    private val retryTime: Int,
    private val stepTime: Long = 1000,
    private val normalText: CharSequence? = null,
    private val finishText: CharSequence? = null
) :
    Runnable {

    private val timeAtomic = AtomicInteger(retryTime)

    override fun run() {
        // With retryTime 3, refresh first shows 3, the next two runs show 2 and 1, and the third
        // run ends the countdown.
        if (timeAtomic.decrementAndGet() <= 0) {

            if (!TextUtils.isEmpty(finishText)) {
                view.text = finishText
            } else {
                view.text = normalText
            }
            view.isEnabled = true
            return
        }
        refresh()
    }

    fun refresh(): TextView {
        view.text = timeAtomic.get().toString() + "s后重试"
        return view.also {
            it.postDelayed(this, stepTime)
        }
    }
}
