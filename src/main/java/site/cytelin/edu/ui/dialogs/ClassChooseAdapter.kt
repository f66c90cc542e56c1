/*
 * Shows grade choices as two kinds of rows, section titles and selectable items, using each
 * model's type as its view type. Item rows get the click callback, so a tap hands the bound model
 * back to whoever built the adapter.
 */
package site.cytelin.edu.ui.dialogs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import site.cytelin.edu.R

internal class ClassChooseAdapter(val chooseBlock: (ClassChooseModel) -> Unit) :
    ListAdapter<ClassChooseModel, RecyclerView.ViewHolder>(object :
        DiffUtil.ItemCallback<ClassChooseModel>() {
        override fun areItemsTheSame(oldItem: ClassChooseModel, newItem: ClassChooseModel): Boolean {
            // Two entries count as the same item whenever their type matches, whatever their id or
            // text.
            return oldItem.type == newItem.type
        }

        override fun areContentsTheSame(oldItem: ClassChooseModel, newItem: ClassChooseModel): Boolean {
            // Data class equality compares id, text, type and selected, so a changed selected flag
            // rebinds the row.
            return oldItem == newItem
        }
    }) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType below; any value other than TYPE_SECTION, TYPE_ITEM
        // included, gets an item row.
        return if (viewType == TYPE_SECTION) {
            ClassSectionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.dialog_chooser_class_title,
                    parent,
                    false
                )
            )
        } else {
            ClassItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.dialog_chooser_class_item,
                    parent,
                    false
                ), chooseBlock
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ClassSectionViewHolder) {
            holder.bind(getItem(position))
        } else if (holder is ClassItemViewHolder) {
            holder.bind(getItem(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }
}
