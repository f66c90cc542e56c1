/*
 * Wraps a horizontal RecyclerView with a PagerSnapHelper so each swipe stops on one slide. The
 * shown slide is tracked in current, which decides the highlighted dot. Auto-play posts the next
 * runnable on this view. schedule always removes any pending post before adding one, so at most
 * one is queued, and only while the view is attached and autoPlaying is on. current is moved by
 * the timer and by the scroll listener once a swipe settles.
 */
package site.cytelin.edu.widgets.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of slides that snaps one at a time, turns on by itself every [interval] ms while
 * [autoPlaying], with a dot per slide [distanceToBottom] px above its bottom edge.
 */
class BannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val list = RecyclerView(context)
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var current = 0
    var interval = 3000L
    var autoPlaying = false
        set(value) {
            field = value
            // Turning auto-play on or off takes effect at once through schedule.
            schedule()
        }
    var itemSpace = 0
    var distanceToBottom = 0
    var adapter: RecyclerView.Adapter<*>?
        get() = list.adapter
        set(value) {
            list.adapter = value
            // The dot count follows the adapter: a change or an insertion redraws the dots.
            value?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() = invalidate()
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = invalidate()
            })
        }

    private val next = Runnable {
        val count = adapter?.itemCount ?: 0
        if (count > 1) {
            // The index wraps around: with 3 slides, current 2 goes to 0.
            current = (current + 1) % count
            list.smoothScrollToPosition(current)
            invalidate()
        }
        // It reschedules even with fewer than two slides, so auto-play starts once items arrive.
        schedule()
    }

    init {
        setWillNotDraw(false)
        list.layoutManager = layoutManager
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Half of itemSpace on each side of every slide puts itemSpace between
                // neighbouring slides.
                outRect.left = itemSpace / 2
                outRect.right = itemSpace / 2
            }
        })
        PagerSnapHelper().attachToRecyclerView(list)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val shown = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // The position is -1 when no slide is fully visible; current is then left as
                    // it was.
                    if (shown >= 0) current = shown
                    invalidate()
                }
            }
        })
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun schedule() {
        removeCallbacks(next)
        if (autoPlaying && isAttachedToWindow) postDelayed(next, interval)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The dots are drawn after the children, so they sit over the slides.
        super.dispatchDraw(canvas)
        val count = adapter?.itemCount ?: 0
        if (count < 2) return
        val radius = 3 * resources.displayMetrics.density
        val gap = radius * 4
        // Dots have a 3dp radius and are 12dp apart, and the row is centred. At density 1, with
        // width 360 and 4 dots, start is (360 - 36) / 2 = 162, so the centres fall at 162, 174,
        // 186 and 198.
        val start = (width - gap * (count - 1)) / 2
        // The centre of the dot row sits distanceToBottom plus three radii above the bottom edge.
        val y = height - distanceToBottom - radius * 3
        for (i in 0 until count) {
            dotPaint.color = if (i == current) Color.WHITE else Color.argb(128, 255, 255, 255)
            canvas.drawCircle(start + gap * i, y, radius, dotPaint)
        }
    }
}
