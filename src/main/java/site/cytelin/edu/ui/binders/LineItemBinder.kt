/*
 * Draws LineItemData as a plain colored divider row. Each bind sets the background color, rounds
 * the height up to whole pixels, and writes all four margins, so a recycled view keeps nothing
 * from its previous item.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import site.cytelin.edu.R

class LineItemBinder : ItemViewBinder<LineItemData, LineItemBinder.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: LineItemData) {
            itemView.apply {
                setBackgroundColor(item.color)
                // The cast only works if the parent gives its children margin-capable params,
                // which RecyclerView.LayoutParams are.
                val lp = layoutParams as ViewGroup.MarginLayoutParams
                // Rounded up, so a fractional height such as 0.7dp at density 1 still draws one
                // pixel.
                lp.height = kotlin.math.ceil(item.height).toInt()
                lp.leftMargin = item.leftMargin
                lp.topMargin = item.topMargin
                lp.bottomMargin = item.bottomMargin
                lp.rightMargin = item.rightMargin
                // Assigning the params back makes the view lay itself out again with the new size.
                layoutParams = lp
            }
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, item: LineItemData) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.binder_line_item, parent, false))
    }
}
