/*
 * Fills one settings row in a RecyclerView that uses MultiType. onCreateViewHolder inflates the
 * row layout, and onBindViewHolder passes each SettingItemData to ViewHolder.bind. bind sets the
 * title, click action, subtitle or red dot, and icon. Rows are reused, so bind sets every one of
 * these views on each call, even to empty values, so that nothing stays behind from the item last
 * shown there.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.gcssloop.widget.RCImageView

import site.cytelin.edu.R
import site.cytelin.edu.extensions.bindAction
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.show

class SettingItemBinder : ItemViewBinder<SettingItemData, SettingItemBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: SettingItemData) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.binder_setting_item, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SettingItemData ) {
            itemView.findViewById<TextView>(R.id.title).text = item.getTitle()
            // A row without a route drops the action a reused view kept from an earlier item.
            if (item.route != null) {
                // route is a var, so Kotlin cannot smart-cast it; the !! relies on the null check
                // just above.
                itemView.bindAction(item.route!!,item.bundle)
            } else {
                itemView.setOnClickListener(null)
            }
            // A new item shows the red dot in place of the subtitle. The subtitle is set to empty
            // text rather than hidden, which wipes text left by a recycled row.
            if (item.isNew){
                itemView.findViewById<TextView>(R.id.subtitle).text = ""
                itemView.findViewById<RCImageView>(R.id.redPoint).show()
            }else{
                itemView.findViewById<TextView>(R.id.subtitle).text = item.getSubTitle()
                itemView.findViewById<RCImageView>(R.id.redPoint).gone()

            }

            // getIcon can return null, which clears an image kept from a recycled row.
            itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(item.getIcon())
        }
    }
}
