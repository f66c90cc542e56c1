/*
 * Feeds banner images to the banner view through a ListAdapter. Each holder it creates shares the
 * same click callback. DiffUtil compares old and new ResourceData lists when a list is submitted.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.ObjectsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import site.cytelin.edu.R
import site.cytelin.edu.ResourceData

class BannerAdapter(private val itemActionBlock: (ResourceData) -> Unit = {}) :
    ListAdapter<ResourceData, BannerImageHolder>(
        object : DiffUtil.ItemCallback<ResourceData>() {
            // Every pair counts as the same item, so DiffUtil matches entries by position and
            // reports differences as content changes.
            override fun areItemsTheSame(oldItem: ResourceData, newItem: ResourceData): Boolean =
                true

            // ObjectsCompat.equals is null-safe and uses ResourceData's equals, so a changed entry
            // gets rebound.
            override fun areContentsTheSame(oldItem: ResourceData, newItem: ResourceData): Boolean =
                ObjectsCompat.equals(oldItem, newItem)
        }
    ) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val inflateView =
            layoutInflater.inflate(R.layout.binder_banner_item_image, parent, false)
        // Each image holder gets the same click callback that was passed to this adapter.
        return BannerImageHolder(inflateView, itemActionBlock)
    }

    override fun onBindViewHolder(holder: BannerImageHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
