package site.cytelin.edu.ui.helpers

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Only the first RecyclerView child of the pager gets the touch listener; with none, nothing
 * changes.
 */
fun ViewPager2.allowIncludeHScroll() {
    (0 until this.childCount)
        .map { getChildAt(it) }
        .mapNotNull { it as? RecyclerView }
        .getOrNull(0)
        ?.addOnItemTouchListener(ScrollResolveHelper(this))
}

/**
 * While a child scrolls sideways ([isScroll]) the pager keeps still; [isDeliver] would pass the
 * gesture on to the pager as well.
 */
fun ViewPager2.childScroll(isScroll: Boolean, isDeliver: Boolean) {
    isUserInputEnabled = !isScroll || isDeliver
}
