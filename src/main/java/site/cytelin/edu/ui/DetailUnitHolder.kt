/*
 * Fills one course unit row with its position number, the unit name, a description joining
 * liveType and the starttime to endtime range, and the liveState text.
 */
package site.cytelin.edu.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gcssloop.widget.RCTextView
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.api.vo.genLiveDateRange
import site.cytelin.edu.services.api.vo.displayIndex
import site.cytelin.edu.services.api.vo.liveState
import site.cytelin.edu.services.api.vo.liveType

class DetailUnitHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: UnitCourseModel) {
        // The number comes from the holder's adapterPosition rather than from the item, so it
        // follows the row's current place in the list.
        itemView.findViewById<RCTextView>(R.id.unitIndex).text = adapterPosition.displayIndex
        itemView.findViewById<TextView>(R.id.unitName).text = item.name
        itemView.findViewById<TextView>(R.id.unitDesc).text = "${item.state.liveType} | ${genLiveDateRange(item.starttime, item.endtime)}"
        itemView.findViewById<TextView>(R.id.unitState).text = item.state.liveState
    }
}
