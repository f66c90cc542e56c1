/*
 * Shows a whole list of teachers as a single item of an outer MultiType list by nesting a
 * RecyclerView. Each holder creates its own TeacherItemAdapter and attaches it once, in init. bind
 * then hands that adapter to the TeacherViewData, which submits its list and keeps the adapter for
 * later updates.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import site.cytelin.edu.R

class TeacherListBinder : ItemViewBinder<TeacherViewData, TeacherListBinder.TeacherListHolder>() {
    override fun onBindViewHolder(
        holder: TeacherListHolder,
        item: TeacherViewData
    ) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): TeacherListHolder {
        return inflater.inflate(R.layout.binder_teacher_list,parent,false).run {
            TeacherListHolder(this)
        }
    }
    
    class TeacherListHolder constructor(itemView: View):RecyclerView.ViewHolder(itemView){
        private val teachItemAdapter by lazy { TeacherItemAdapter() }
        init {
            itemView.findViewById<RecyclerView>(R.id.teachListView).run {
                // Nested scrolling is turned off so the inner list does not take scroll gestures
                // from the outer list.
                isNestedScrollingEnabled = false
                adapter = teachItemAdapter
            }

        }
        
        fun bind(item: TeacherViewData) {
            item.bindAdapter(teachItemAdapter)
        }
    }
}
