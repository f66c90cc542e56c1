/*
 * Binds a section title row with text only and no click handling or selected state.
 */
package site.cytelin.edu.ui.dialogs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class ClassSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: ClassChooseModel?) {
        itemView.tag = item
        (itemView as TextView).text = item?.text
    }
}
