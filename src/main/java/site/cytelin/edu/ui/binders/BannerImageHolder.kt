/*
 * Shows one banner image and reports taps on it with the ResourceData that is currently bound.
 */
package site.cytelin.edu.ui.binders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gcssloop.widget.RCImageView
import site.cytelin.edu.R
import site.cytelin.edu.ResourceData
import site.cytelin.edu.toRealUrl

class BannerImageHolder(itemView: View, itemActionBlock: (ResourceData) -> Unit = {}) :
    RecyclerView.ViewHolder(itemView) {
    // The click listener is set once in init, so it reads this field to get the current item; a
    // tap while it is null does nothing.
    private var data: ResourceData? = null

    init {
        itemView.setOnClickListener {
            data?.run {
                itemActionBlock(this)
            }
        }
    }

    fun bind(item: ResourceData?) {
        data = item
        // A null item or img loads a null model.
        Glide.with(itemView.findViewById<RCImageView>(R.id.bannerImage)).load(item?.img?.toRealUrl())
            .into(itemView.findViewById<RCImageView>(R.id.bannerImage))
    }
}
