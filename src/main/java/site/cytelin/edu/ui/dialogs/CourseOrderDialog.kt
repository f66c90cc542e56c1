/*
 * Shows an order dialog for one course unit, with its name, live date range, teacher photo and
 * teacher name, plus close and order buttons. Every view is filled from the UnitCourseModel passed
 * in at construction.
 */
package site.cytelin.edu.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.gcssloop.widget.RCImageView
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.api.vo.genLiveDateRange
import site.cytelin.edu.toRealUrl

class CourseOrderDialog(val unitData: UnitCourseModel, val buyAction: () -> Unit) : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_course_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.closeAction).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.orderAction).setOnClickListener {
            // The dialog is dismissed before buyAction runs, so the callback starts with the
            // dialog already closing.
            dismiss()
            buyAction()
        }

        requireView().findViewById<TextView>(R.id.courseTitle).apply {
            text = unitData.name
        }

        requireView().findViewById<TextView>(R.id.courseDate).apply {
            // The range comes from the unit's start and end times, formatted with a pattern that
            // shows the date down to the minute.
            text = genLiveDateRange(unitData.starttime, unitData.endtime, "yyyy年MM月dd日 HH:mm")
        }

        // Glide is bound to the image view itself; toRealUrl is applied only when teacherpic is
        // non-null, and otherwise null is passed to load.
        Glide.with(requireView().findViewById<RCImageView>(R.id.teacherIcon)).load(unitData.teacherpic?.toRealUrl()).into(requireView().findViewById<RCImageView>(R.id.teacherIcon))

        requireView().findViewById<TextView>(R.id.teacherName).apply {
            text = unitData.truename
        }
    }
}
