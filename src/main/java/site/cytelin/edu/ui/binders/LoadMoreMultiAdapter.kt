/*
 * Extends a multi-type RecyclerView adapter with paged loading. While more data may follow, one
 * extra position after the list shows a loading footer, and binding the last position calls
 * loadMore with the current list size as start and pageSize as count. The caller fetches that
 * page, adds it with appendDataList and passes its size to loadFinish, which clears the busy flag,
 * decides hasMore and notifies the attached RecyclerView. While the adapter is attached, an
 * observer rechecks hasMore after each change, and resetMoreState allows loading again.
 */
package site.cytelin.edu.ui.binders

import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.drakeet.multitype.MutableTypes
import com.drakeet.multitype.Types

class LoadMoreMultiAdapter(
        items: List<Any> = emptyList(),
        initialCapacity: Int = 0,
        types: Types = MutableTypes(initialCapacity),
        val pageSize: Int = 6,
        val loadMore: (start: Int, count: Int) -> Unit
) : MultiTypeAdapter(items, initialCapacity, types) {
    /**
     * Set when a page request starts and cleared by loadFinish, resetMoreState or
     * refreshLoadState, so reaching the footer asks for only one page at a time.
     */
    private var isLoading: Boolean = false
    /**
     * Decides whether the trailing loading slot exists; getItemCount, getItemViewType and
     * onBindViewHolder all read it.
     */
    private var hasMore: Boolean = true
    /**
     * One shared item bound at the footer position, which has no entry in items.
     */
    private val loadState = LoadState()
    var recyclerView: RecyclerView? = null
    val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            refreshLoadState()
        }

        // Insertions and removals are routed to onChanged so each such change also rechecks
        // hasMore.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            onChanged()
        }
    }


    init {
        register(LoadState::class.java, LoadingStateBinder())
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        registerAdapterDataObserver(observer)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        unregisterAdapterDataObserver(observer)
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // The footer position has no backing item, so its binder is looked up by view type and
        // given loadState instead of going through the superclass lookup.
        if (hasMore && position == itemCount - 1) {
            val binder = types.getType<Any>(holder.itemViewType).delegate as ItemViewDelegate<Any, RecyclerView.ViewHolder>
            binder.onBindViewHolder(holder, loadState, payloads)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }

        // Example: with pageSize 6 and six items, itemCount is 7; binding position 6 gives 7 - 6 =
        // 1 and calls loadMore(6, 6).
        if (itemCount >= pageSize && (itemCount - position) <= 1) {
            if (!isLoading && hasMore) {
                isLoading = true
                onLoadMore()
            }
        }

    }

    private fun onLoadMore() {
        this.loadMore.invoke(items.size, pageSize)
    }

    // A trailing slot is reserved for the loading indicator while more data may follow
    override fun getItemCount(): Int {
        return if (hasMore && super.getItemCount() > 0)
            super.getItemCount() + 1
        else
            super.getItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return if (hasMore && position == itemCount - 1)
            types.firstIndexOf(LoadState::class.java)
        else
            super.getItemViewType(position)
    }

    fun refreshLoadState() {
        // A list shorter than one page is treated as complete, which removes the footer.
        if (items.isEmpty() || items.size < pageSize) {
            hasMore = false
            isLoading = false
        }
    }

    fun loadFinish(dataSize: Int, useNotifyDataSetChanged: Boolean = true) {
        isLoading = false
        // Example with pageSize 6: a returned page of 6 keeps the footer, and a page of 4 removes
        // it.
        this.hasMore = dataSize >= pageSize
        if (useNotifyDataSetChanged) {
            safeNotifyDataChanged()
        }
    }


    /**
     * Notifies only while attached; during a layout pass it keeps re-posting itself to the view
     * until the pass ends, because RecyclerView rejects change notifications during layout
     * computation.
     */
    private fun safeNotifyDataChanged() {
        val recyclerView = this.recyclerView

        if (recyclerView != null) {
            if (recyclerView.isComputingLayout) {
                recyclerView.post(object : Runnable {
                    override fun run() {
                        if (recyclerView.isComputingLayout) {
                            recyclerView.post(this)
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                })
            } else
                notifyDataSetChanged()
        }


    }


    fun resetMoreState() {
        this.isLoading = false
        this.hasMore = true
    }


    /**
     * Replaces items with a new combined list and sends no change notification, so loadFinish or
     * the caller must notify.
     */
    fun appendDataList(data: List<Any>) {
        val temp = ArrayList<Any>()
        temp.addAll(items)
        temp.addAll(data)
        items = temp
    }
}
