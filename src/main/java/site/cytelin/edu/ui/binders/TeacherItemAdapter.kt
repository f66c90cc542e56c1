/*
 * Shows TeacherModel items in a RecyclerView: ListAdapter diffs each submitted list with the
 * callback below, inflates a binder_teacher_item row per holder, and passes each row's model and
 * position to TeacherItemHolder.bind.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.ObjectsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.TeacherModel

class TeacherItemAdapter : ListAdapter<TeacherModel, TeacherItemHolder>(
    object : DiffUtil.ItemCallback<TeacherModel>() {
        override fun areItemsTheSame(oldItem: TeacherModel, newItem: TeacherModel): Boolean {
            return true
        }

        /**
         * Rows rebind only when ObjectsCompat.equals finds the old and new models unequal.
         */
        override fun areContentsTheSame(oldItem: TeacherModel, newItem: TeacherModel): Boolean {
            return ObjectsCompat.equals(oldItem, newItem)
        }
    }
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherItemHolder {
        // Inflating with attachToRoot false leaves attaching the row to RecyclerView.
        return TeacherItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.binder_teacher_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TeacherItemHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

}
