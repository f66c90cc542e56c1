/*
 * Binds CourseQA chat entries to rows. The hasImage flag picks the layout, and the teacher name is
 * passed into every ChatItemHolder, which then fills the row in bind.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.CourseQA

open class ChatItemBinder(
    val hasImage: Boolean = false,
    val teacherName: String
) :
    ItemViewBinder<CourseQA, ChatItemHolder>() {
    override fun onBindViewHolder(holder: ChatItemHolder, item: CourseQA) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ChatItemHolder {
        return ChatItemHolder(
            inflater.inflate(
                if (hasImage) R.layout.binder_live_chat_img else R.layout.binder_live_chat,
                parent,
                false
            ), teacherName
        )
    }
}
