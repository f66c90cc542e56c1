/*
 * Binds MessageItemData rows in a multi-type list: each holder wraps a view inflated from
 * bind_msg_item, and each bind passes the item to MessageItemHolder.bind.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import site.cytelin.edu.R

class MessageItemBinder : ItemViewBinder<MessageItemData, MessageItemHolder>() {
    override fun onBindViewHolder(holder: MessageItemHolder, item: MessageItemData) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageItemHolder {
        val view = inflater.inflate(R.layout.bind_msg_item, parent, false)
        return MessageItemHolder(view)
    }
}
