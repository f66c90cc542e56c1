/*
 * Caps a MultiTypeAdapter at minCount rows while collapsed and shows every item when expanded.
 * updateExpand flips the mode and redraws the whole list.
 */
package site.cytelin.edu.ui

import com.drakeet.multitype.MultiTypeAdapter

class ExpandMultiTypeAdapter(
        private val minCount: Int,
        var expanded: Boolean = false
) : MultiTypeAdapter() {

    fun updateExpand() {
        expanded = !expanded
        notifyDataSetChanged()
    }

    /**
     * With minCount 3 and 10 items, this returns 3 collapsed and 10 expanded. With 2 items, both
     * modes return 2.
     */
    override fun getItemCount(): Int {
        if (expanded) {
            return super.getItemCount()
        }
        // collapsed: show at most minCount items
        return super.getItemCount().coerceAtMost(minCount)
    }
}
