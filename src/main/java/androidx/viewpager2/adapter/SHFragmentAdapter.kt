package androidx.viewpager2.adapter

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

/**
 * A FragmentStateAdapter over a list of items: one page per item, replaced with [updateData].
 */
abstract class SHFragmentAdapter<T>(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    protected val mDataSet = mutableListOf<T>()

    fun getItemData(position: Int): T = mDataSet[position]

    fun updateData(data: List<T>) {
        mDataSet.clear()
        mDataSet.addAll(data)
        // Treated as a whole-list change. getItemData throws for a position past the new size.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mDataSet.size
}
