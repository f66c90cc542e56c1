/*
 * Details tab. It fills title, teacher avatar, teacher name, subject, grade, booking count and
 * view count from the published course detail. Null text fields are shown as empty strings.
 */
package site.cytelin.edu.video

import android.widget.TextView
import com.bumptech.glide.Glide
import com.gcssloop.widget.RCImageView
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.CoursePlayDetail
import site.cytelin.edu.toRealUrl

class CourseWatchDetailFragment : AbsWatchTabFragment(R.layout.course_watch_detail) {
    override fun bindUI(data: CoursePlayDetail) {
        requireView()
            .findViewById<TextView>(R.id.courseTitle)
            .text = data.depict

        // The avatar URL goes through toRealUrl. It stays null when the teacher or pic is missing,
        // and that null is handed to Glide.
        Glide.with(requireView().findViewById<RCImageView>(R.id.teacherIcon))
            .load(data.teacher?.pic?.toRealUrl())
            .into(requireView().findViewById<RCImageView>(R.id.teacherIcon))

        requireView().findViewById<TextView>(R.id.teacherDesc)
            .text = "${data.teacher?.truename ?: ""}   授课老师"

        requireView().findViewById<TextView>(R.id.teacherXK)
            .text = "学科: ${data.course ?: ""}"

        requireView().findViewById<TextView>(R.id.teacherNJ)
            .text = "年级: ${data.grade ?: ""}"

        requireView().findViewById<TextView>(R.id.courseYY)
            .text = "预约人数: ${data.buycount}人"

        requireView().findViewById<TextView>(R.id.courseGK)
            .text = "观看人数: ${data.playcount}人"
    }
}
