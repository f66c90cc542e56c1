/*
 * Links UnitCourseModel items to DetailUnitHolder for a MultiType adapter. New rows are inflated
 * from course_detail_unit_item without being attached, and each bound item is passed to the
 * holder's bind.
 */
package site.cytelin.edu.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.UnitCourseModel

class DetailUnitViewBinder : ItemViewBinder<UnitCourseModel, DetailUnitHolder>() {
    override fun onBindViewHolder(holder: DetailUnitHolder, item: UnitCourseModel) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DetailUnitHolder {
        return DetailUnitHolder(inflater.inflate(R.layout.course_detail_unit_item, parent, false))
    }
}
