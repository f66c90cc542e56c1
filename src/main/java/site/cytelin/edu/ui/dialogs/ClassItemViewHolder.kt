/*
 * Binds a selectable item row and keeps the model as the view's tag, so a tap sends that tag to
 * the callback.
 */
package site.cytelin.edu.ui.dialogs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class ClassItemViewHolder(itemView: View, chooseBlock: (ClassChooseModel) -> Unit) :
    RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener {
            // The tag must already hold a non-null ClassChooseModel, or this cast throws.
            chooseBlock((it.tag as ClassChooseModel))
        }
    }

    fun bind(item: ClassChooseModel?) {
        itemView.tag = item
        itemView.isSelected = (item?.selected ?: false)
        (itemView as TextView).text = item?.text
    }
}
