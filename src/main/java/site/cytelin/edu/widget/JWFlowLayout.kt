/*
 * Flows its visible children into rows. A single pass of place computes the positions, and both
 * onMeasure (to find the height) and onLayout (to position the children) use it, so the two agree
 * on where rows break. Each spacing and mode setter requests a new layout.
 */
package site.cytelin.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays its children out in rows, left to right, wrapping to a new row when one is full (or
 * keeping one row when [setSingleLine] is on).
 */
class JWFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var singleLine = false
    private var lineSpacing = 0
    private var itemSpacing = 0

    fun setSingleLine(singleLine: Boolean) {
        this.singleLine = singleLine
        requestLayout()
    }

    fun setLineSpacing(spacing: Int) {
        lineSpacing = spacing
        requestLayout()
    }

    fun setItemSpacing(spacing: Int) {
        itemSpacing = spacing
        requestLayout()
    }

    /** Places the children from [left] within [maxWidth]; gives the height used. */
    private fun place(maxWidth: Int, layout: Boolean): Int {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val w = child.measuredWidth
            // A row breaks only when it already holds a child, so a child wider than the row still
            // gets a row of its own. Example: width 300, no padding, spacing 10 and three children
            // 100 wide; x goes 0, 110, 220, and since 220 + 100 > 300 the third child moves to a
            // new row.
            if (!singleLine && x > paddingLeft && x + w > maxWidth - paddingRight) {
                x = paddingLeft
                y += rowHeight + lineSpacing
                rowHeight = 0
            }
            if (layout) child.layout(x, y, x + w, y + child.measuredHeight)
            x += w + itemSpacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // The height is the last row's bottom plus the bottom padding; with no visible children it
        // is just the vertical padding.
        return y + rowHeight + paddingBottom
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child may be at most as wide as this view.
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l, true)
    }
}
