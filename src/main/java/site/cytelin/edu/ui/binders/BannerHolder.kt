/*
 * Holds one banner row: the init block sets up the BannerLayout and attaches a BannerAdapter, and
 * bind pushes new image lists into that adapter. BannerItemBinder creates this holder and forwards
 * the click callback to the adapter.
 */
package site.cytelin.edu.ui.binders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import site.cytelin.edu.R
import site.cytelin.edu.ResourceData
import site.cytelin.edu.extensions.getDp
import site.cytelin.edu.widgets.banner.BannerLayout

class BannerHolder(itemView: View, itemActionBlock: (ResourceData) -> Unit = {}) :
    RecyclerView.ViewHolder(
        itemView
    ) {

    // Created on its first access in init, so the adapter exists before any bind call.
    private val bannerAdapter by lazy { BannerAdapter(itemActionBlock) }

    init {
        itemView.findViewById<BannerLayout>(R.id.bannerView).autoPlaying = true
        itemView.findViewById<BannerLayout>(R.id.bannerView).itemSpace = 7.getDp()
        itemView.findViewById<BannerLayout>(R.id.bannerView).distanceToBottom = 0
        itemView.findViewById<BannerLayout>(R.id.bannerView).adapter = bannerAdapter
    }

    fun bind(item: List<ResourceData>) {
        // submitList diffs against the previous list off the main thread and then updates the
        // banner.
        bannerAdapter.submitList(item)
    }
}
