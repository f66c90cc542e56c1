/*
 * Binds one UnitCourseModel into a RecyclerView course row, looking up each TextView from itemView
 * on every bind and filling in the title, the live date range, the teacher and the price.
 */
package site.cytelin.edu.ui.pay

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.api.vo.genLiveDateRange

class PayCourseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(data:UnitCourseModel){
        itemView.apply {
            itemView.findViewById<TextView>(R.id.courseTitle).apply {
                text = data.title
            }
            itemView.findViewById<TextView>(R.id.courseDate).apply {
                text = genLiveDateRange(data.starttime,data.endtime)
            }

            itemView.findViewById<TextView>(R.id.teachInfo).apply {
                // Teacher and price get fixed prefixes, so a price of 99 is shown as ￥99.
                text = "授课: ${data.truename}"
            }

            itemView.findViewById<TextView>(R.id.price).apply {
                text = "￥${data.price}"
            }
        }

    }

}
