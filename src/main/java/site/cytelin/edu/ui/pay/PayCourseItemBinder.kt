/*
 * Binds UnitCourseModel items to rows inflated from binder_pay_course. Filling each row is handed
 * to PayCourseItemHolder.bind.
 */
package site.cytelin.edu.ui.pay

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.UnitCourseModel

class PayCourseItemBinder : ItemViewBinder<UnitCourseModel, PayCourseItemHolder>() {
    
    override fun onBindViewHolder(holder: PayCourseItemHolder, item: UnitCourseModel) {
        holder.bind(item)
    }
    
    override fun onCreateViewHolder(
        inflater: LayoutInflater, parent: ViewGroup
    ): PayCourseItemHolder {
        // Passing false leaves attaching the row to the RecyclerView, while parent still supplies
        // the layout params.
        val root = inflater.inflate(R.layout.binder_pay_course, parent, false)
        return PayCourseItemHolder(root)
    }
}
