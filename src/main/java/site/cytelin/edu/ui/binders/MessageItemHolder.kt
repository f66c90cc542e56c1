package site.cytelin.edu.ui.binders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import site.cytelin.edu.R

/**
 * One message: title, text and date; a message with an address opens it in the web page.
 */
class MessageItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: MessageItemData) {
        itemView.findViewById<TextView>(R.id.msgTitle).text = item.title
        itemView.findViewById<TextView>(R.id.msgContent).text = item.content
        itemView.findViewById<TextView>(R.id.msgDate).text = item.date
        // Set or cleared on every bind, so a recycled row never keeps an earlier message's link.
        itemView.setOnClickListener(if (item.url.isNullOrEmpty()) null else View.OnClickListener {
            // Same "url" and "title" keys that "/open/web" declares.
            ARouter.getInstance().build("/open/web").withString("url", item.url).withString("title", item.title)
                .navigation(it.context)
        })
    }
}
