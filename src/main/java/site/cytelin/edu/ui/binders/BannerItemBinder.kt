/*
 * Plugs a banner carousel into a MultiType list: it inflates the banner layout, builds a
 * BannerHolder with the click callback, and passes each BannerItemData's list on to it.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import site.cytelin.edu.R
import site.cytelin.edu.ResourceData

class BannerItemBinder(private val itemActionBlock: (ResourceData) -> Unit = {}) :
    ItemViewBinder<BannerItemData, BannerHolder>() {

    override fun onBindViewHolder(holder: BannerHolder, item: BannerItemData) {
        // Only dataList reaches the holder; the id is not used here.
        holder.bind(item.dataList)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BannerHolder {
        val view = inflater.inflate(R.layout.binder_banner, parent, false)
        return BannerHolder(view, itemActionBlock)
    }
}
