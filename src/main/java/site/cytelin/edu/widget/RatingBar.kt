/*
 * Wraps a RatingStarView, sets its rating from touches across the view's width, and reports each
 * score to an optional listener.
 */
package site.cytelin.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import kotlin.math.ceil

/**
 * Five stars that a touch sets in half steps: [selectedNumbers] is 0.5 to 5.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.LinearLayout(context, attrs) {

    interface OnStarChangeListener {
        fun onStarChanged(score: Float, index: Int)
    }

    private var listener: OnStarChangeListener? = null
    private val stars = RatingStarView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }

    var selectedNumbers = 0f
        private set

    fun setOnStarChangeListener(listener: OnStarChangeListener?) {
        this.listener = listener
    }

    /** Sets the score (rounded up to a half star) as a touch would. */
    fun setStar(score: Float) {
        // The score is clamped to 0..5 and rounded up to the next half: 2.3 times 2 is 4.6, which
        // rounds up to 5, giving 2.5.
        selectedNumbers = (ceil(score.coerceIn(0f, 5f) * 2) / 2)
        stars.rating = selectedNumbers
        // index is the zero-based star the score ends in: for 2.5, ceil gives 3, minus 1 gives
        // star 2.
        listener?.onStarChanged(selectedNumbers, ceil(selectedNumbers).toInt() - 1)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // The touch's share of the width, times five: a touch at 40% of the width gives 2.0.
            setStar(event.x / width * 5)
        }
        // Every event is consumed, so after a down the view keeps receiving move events.
        return true
    }
}
