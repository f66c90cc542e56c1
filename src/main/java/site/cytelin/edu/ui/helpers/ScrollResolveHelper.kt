/*
 * Settles horizontal drag conflicts between a RecyclerView and its enclosing ViewPager2 by
 * watching touch events without ever intercepting them. On each down it records the pointer and
 * start point and calls childScroll with isScroll false. On a move it decides, at most once per
 * gesture, whether a mostly horizontal drag past the touch slop lands on a child that can still
 * scroll that way. If so, it marks the gesture handled and calls childScroll with isScroll true.
 * onInterceptTouchEvent always returns false, so the RecyclerView keeps handling events itself.
 */
package site.cytelin.edu.ui.helpers

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs
import kotlin.math.roundToInt

class ScrollResolveHelper(private val viewPager: ViewPager2): RecyclerView.SimpleOnItemTouchListener() {
    private val touchSlop: Int by lazy {
        ViewConfiguration.get(viewPager.context).scaledTouchSlop
    }

    var isHandled: Boolean = false
    var downX = Float.NaN
    var downY= Float.NaN


    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Later moves read this same finger's coordinates by id, even if other pointers
                // join.
                mScrollPointerId = e.getPointerId(0)
                viewPager.childScroll(isScroll = false, isDeliver = false)
                downX = e.x
                downY = e.y
                // 重置标志位
                isHandled = false
            }
            MotionEvent.ACTION_MOVE -> {
                // After a child has claimed the drag, remaining moves are ignored until the next
                // down resets the flag.
                if (isHandled) {
                    return false
                }
                val index = e.findPointerIndex(mScrollPointerId)
                if (index<0) {
                    return false
                }
                // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10.6 becomes 11.
                val x = (e.getX(index) + 0.5F).toInt()
                val y = (e.getY(index) + 0.5F).toInt()
                //横向与竖向滑动冲突解决
                val offX = (x - downX)
                val offY = (y -  downY)
                // For example, with a touchSlop of 16, offX -20 and offY 5 pass this test, while
                // offX 10 does not.
                if (abs(offX)>abs(offY) &&
                        abs(offX)>=touchSlop) {

                    //子View还能横向滑动时交给子View处理
                    if (canScroll(rv, false, offX.roundToInt(), downX.roundToInt(), downY.roundToInt())) {
                        isHandled = true
                        viewPager.childScroll(isScroll = true, isDeliver = false)
                        return false
                    }
                } else {
                    // Drags that are mostly vertical, or still inside the slop, hand the state
                    // back with isScroll false.
                    viewPager.childScroll(isScroll = false, isDeliver = false)
                }
            }
        }
        return false
    }

    /**
     * Walks children from the last drawn (topmost) down, shifting the point into each child's
     * coordinates by adding the parent's scroll and subtracting the child's left and top. Because
     * checkV is false at the root, only descendants are tested. Dragging right (positive dx) asks
     * whether content can scroll toward its start, hence -dx.
     */
    private fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        if (v is ViewGroup) {
            val scrollX = v.scrollX
            val scrollY = v.scrollY
            for(i in v.childCount - 1 downTo 0) {
                val child = v.getChildAt(i)
                if (x + scrollX >= child.left
                        && x + scrollX < child.right
                        && y + scrollY >= child.top
                        && y + scrollY < child.bottom
                        && canScroll(child, true, dx, x + scrollX - child.left,
                                y + scrollY - child.top)) {
                    return true
                }
            }
        }

        return checkV && v.canScrollHorizontally(-dx)
    }

    /**
     * The vertical counterpart of canScroll, testing canScrollVertically against the negated dy.
     */
    private fun canScrollV(v: View, checkV: Boolean, dy: Int, x: Int, y: Int): Boolean {
        if (v is ViewGroup) {
            val scrollX = v.scrollX
            val scrollY = v.scrollY
            for(i in v.childCount - 1 downTo 0) {
                val child = v.getChildAt(i)
                if (x + scrollX >= child.left
                        && x + scrollX < child.right
                        && y + scrollY >= child.top
                        && y + scrollY < child.bottom
                        && canScrollV(child, true, dy, x + scrollX - child.left,
                                y + scrollY - child.top)) {
                    return true
                }
            }
        }
        return checkV && v.canScrollVertically(-dy)
    }

    var mScrollPointerId = 0
}
