package site.cytelin.edu.widgets

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * LinkMovementMethod that takes only the touches that land on a link; any other touch is left to
 * the view and its parents (a checkbox row, say).
 */
class FixedLinkMovement : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val layout = widget.layout ?: return false
        // Turns the touch into text coordinates by removing the padding and adding the scroll.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        // Returning false lets the touch reach the view and its parents.
        if (buffer.getSpans(offset, offset, ClickableSpan::class.java).isEmpty()) return false
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        /**
         * Holds no state, so one shared instance serves every TextView.
         */
        private val shared by lazy { FixedLinkMovement() }

        @JvmStatic
        fun getInstance(): FixedLinkMovement = shared
    }
}
