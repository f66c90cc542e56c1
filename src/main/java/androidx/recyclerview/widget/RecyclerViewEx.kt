package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The chat list: it stays at its newest line when its height shrinks (the keyboard comes up).
 */
class RecyclerViewEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val count = adapter?.itemCount ?: 0
        // Only on a shrink, and only with items, since an empty list has no count - 1 position to
        // scroll to.
        if (h < oldh && count > 0) scrollToPosition(count - 1)
    }
}
