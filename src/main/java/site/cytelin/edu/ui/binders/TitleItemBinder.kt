/*
 * Renders section titles with a configurable layout, margins and click action. Each holder applies
 * the binder's top and bottom margins once, when it is created. It keeps the bound TitleItemData
 * in the view tag, and the click listener reads that tag back, so clicks before the first bind are
 * ignored. layoutRes must contain a TextView with id title.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import site.cytelin.edu.R

/**
 * 标题 binder
 */
class TitleItemBinder constructor(
    private val layoutRes: Int = R.layout.binder_title,
    private val topMargin:Int = 0,
    private val bottomMargin:Int = 0,
    private val clickBlock: (View,TitleItemData)->Unit = {view,data->
    }
) : ItemViewBinder<TitleItemData, TitleItemBinder.TitleItemHolder>() {
    override fun onBindViewHolder(holder: TitleItemHolder, item: TitleItemData) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): TitleItemHolder {
        return inflater.inflate(layoutRes,parent,false).run {
            TitleItemHolder(this, this@TitleItemBinder)
        }
    }
    class TitleItemHolder constructor(itemView: View,binder:TitleItemBinder):RecyclerView.ViewHolder(itemView){
        init {
            (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.topMargin = binder.topMargin
                this.bottomMargin = binder.bottomMargin
                // The changed params are assigned back so the view picks up the new margins.
                itemView.layoutParams = this
            }
            itemView.setOnClickListener {
                itemView.tag?.also { data->
                    binder.clickBlock(it, data as TitleItemData)
                }

            }
        }
        fun bind(item: TitleItemData) {
            // The item goes into the tag so the click listener can pass it to clickBlock.
            itemView.tag = item
            itemView.findViewById<TextView>(R.id.title).text = item.title
        }
    }
}
