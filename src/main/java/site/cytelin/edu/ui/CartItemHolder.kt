/*
 * Binds one UnitCourseModel to a cart row and reports clicks on it. bind stores the model on
 * itemView through setValue, and the click listener set once in init reads it back, so a recycled
 * holder reports the model it last bound.
 */
package site.cytelin.edu.ui

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gcssloop.widget.RCImageView
import site.cytelin.edu.R
import site.cytelin.edu.extensions.getValue
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.services.api.vo.genLiveDateRange
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.toRealUrl

class CartItemHolder(itemView: View,
                     val choose: (model: UnitCourseModel, index: Int) -> Unit,
                     val chooseQuery: (model: UnitCourseModel) -> Boolean) : RecyclerView.ViewHolder(itemView) {
    init {
        // The nullable cast makes a click before any bind do nothing; adapterPosition is read at
        // click time, not bind time.
        itemView.setOnClickListener {
            (it.getValue() as UnitCourseModel?)?.let { model ->
                choose(model, adapterPosition)
            }
        }
    }

    fun bind(model: UnitCourseModel) {
        itemView.setValue(model)

        val check = itemView.findViewById<CheckBox>(R.id.cartCheck)
        // The checkbox is not the source of truth: selection is queried again on every bind, so a
        // recycled row does not keep another item's tick.
        check.isChecked = chooseQuery(model)
        itemView.findViewById<TextView>(R.id.courseTitle).text = model.name
        // The pattern formats both ends of the live time range, for example start and end times on
        // the same day.
        itemView.findViewById<TextView>(R.id.courseDate).text = genLiveDateRange(model.starttime, model.endtime, "yyyy年MM月dd日 HH:mm")

        Glide.with(itemView.findViewById<RCImageView>(R.id.teacherIcon))
            .load(model.teacherpic?.toRealUrl())
            .into(itemView.findViewById<RCImageView>(R.id.teacherIcon))

        itemView.findViewById<TextView>(R.id.teacherName).text = model.truename

        //price
        itemView.findViewById<TextView>(R.id.detailPrice).text = model.price.toString()
    }
}
