/*
 * The layout takes the decor view's first child as its content, and ViewDragHelper moves that
 * child. computeScroll keeps a settle going frame by frame until onViewPositionChanged sees it
 * reach the right edge and finishes the activity.
 */
package site.cytelin.edu.backlayout

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * Holds an activity's content; a drag that starts at the tracked edge moves the content with the
 * finger, and a release past a third of the width (or a fast fling) finishes the activity.
 */
class SwipeBackLayout(context: Context) : FrameLayout(context) {

    private var activity: Activity? = null
    private var content: View? = null
    private var enabled = true
    /**
     * Set when a release or scrollToFinishActivity heads for the right edge; only then does
     * reaching the edge finish the activity.
     */
    private var finishing = false
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, DragCallback())

    private inner class DragCallback : ViewDragHelper.Callback() {
        // Only the content is dragged, and only by a pointer that went down on the tracked edge.
        override fun tryCaptureView(child: View, pointerId: Int) =
            child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)

        override fun getViewHorizontalDragRange(child: View) = width

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left.coerceIn(0, width)

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            if (left >= width && finishing) activity?.finish()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // With width 1080, a rightward release at left 400 passes 360 and finishes. At left
            // 200 it needs a fling faster than eight times the helper's minimum speed. A release
            // with no rightward speed always settles back to 0.
            finishing = xvel > 0 && (releasedChild.left > width / 3 || xvel > dragHelper.minVelocity * 8)
            dragHelper.settleCapturedViewAt(if (finishing) width else 0, 0)
            invalidate()
        }
    }

    init {
        setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT)
    }

    fun setEdgeTrackingEnabled(edgeFlags: Int) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags)
    }

    fun setEnableGesture(enable: Boolean) {
        enabled = enable
    }

    /**
     * Slides the content out to the right, then finishes the activity.
     */
    fun scrollToFinishActivity() {
        val view = content ?: return
        finishing = true
        dragHelper.smoothSlideViewTo(view, width, 0)
        invalidate()
    }

    fun attachToActivity(activity: Activity) {
        this.activity = activity
        val decor = activity.window.decorView as ViewGroup
        // The content moves into this layout, and this layout takes its place in the decor. The
        // content gets white when it has no background, since the window behind it was made
        // transparent.
        val decorChild = decor.getChildAt(0)
        if (decorChild.background == null) decorChild.setBackgroundColor(Color.WHITE)
        decor.removeView(decorChild)
        addView(decorChild)
        content = decorChild
        decor.addView(this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        enabled && dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enabled) return false
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }
}
