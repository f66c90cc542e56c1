package site.cytelin.edu.ui

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gcssloop.widget.RCImageView
import com.gcssloop.widget.RCTextView
import site.cytelin.edu.R
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.show
import site.cytelin.edu.services.api.vo.CourseDetail
import site.cytelin.edu.services.api.vo.genLiveDateRange
import site.cytelin.edu.toRealUrl

/**
 * Header image comes from the course detail, but title and time come from the activity's
 * unitModel, so both must be loaded before this runs; a null unitModel leaves them showing "null"
 * text.
 */
fun CourseDetailActivity.bindTitle(view: View, detailData: CourseDetail) {
    // img
    Glide.with(view.findViewById<ImageView>(R.id.headerImage))
        .load(detailData.pic?.toRealUrl())
        .into(view.findViewById<ImageView>(R.id.headerImage))
    // name
    view.findViewById<TextView>(R.id.headerTitle).text = unitModel?.name
    view.findViewById<TextView>(R.id.headerTime).text = "时间: " + genLiveDateRange(unitModel?.starttime, unitModel?.endtime)
}

fun bindCourseDesc(view: View, detailData: CourseDetail) {
    view.findViewById<TextView>(R.id.detailDesc).text = detailData.depict
    // A bprice of null or 0 means no second price: the three related views are hidden so a reused
    // layout never keeps an old value.
    if (detailData.bprice!=null&&detailData.bprice!=0){
        view.findViewById<TextView>(R.id.tv_yh).visibility=View.VISIBLE
        view.findViewById<TextView>(R.id.yh_price).visibility=View.VISIBLE
        view.findViewById<TextView>(R.id.im_start).visibility=View.VISIBLE
        view.findViewById<TextView>(R.id.yh_price).text="( "+detailData.bprice+" )"
        // Assigning flags replaces the paint's existing flags, so anti-aliasing is set again
        // alongside the strike-through.
        view.findViewById<TextView>(R.id.yh_price).paint.flags=Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }else {
        view.findViewById<TextView>(R.id.tv_yh).visibility=View.GONE
        view.findViewById<TextView>(R.id.yh_price).visibility=View.GONE
        view.findViewById<TextView>(R.id.im_start).visibility=View.GONE
    }
    view.findViewById<TextView>(R.id.detailPrice).text = detailData.price.toString()
}

fun CourseDetailActivity.bindTeacher(view: View) {
    Glide.with(view.findViewById<RCImageView>(R.id.teacherIcon))
        .load(unitModel?.teacherpic?.toRealUrl())
        .into(view.findViewById<RCImageView>(R.id.teacherIcon))
    view.findViewById<TextView>(R.id.teacherName).text = unitModel?.truename
}

fun bindUnitList(activity: CourseDetailActivity, detailUnit: View, detailData: CourseDetail) {
    detailUnit.findViewById<RecyclerView>(R.id.unitList).apply {

        // The adapter and the expand click listener are attached only on first bind; later
        // refreshes reuse them, so the toggle is never registered twice.
        if (adapter == null) {
            adapter = activity.unitItemAdapter
            detailUnit.findViewById<RCTextView>(R.id.unitExpand).setOnClickListener {
                activity.unitItemAdapter.updateExpand()
                // The button hides after one tap, so the list can only be expanded, never
                // collapsed again from here.
                it.gone()
            }
        }
        // Turns off the list's own nested scrolling, leaving scrolling to its parent.
        isNestedScrollingEnabled = false
    }
    detailUnit.findViewById<RCTextView>(R.id.unitExpand).text = "查看全部${detailData.unitcourses?.size}次课"
    activity.unitItemAdapter.items = detailData.unitcourses ?: listOf()
    activity.unitItemAdapter.notifyDataSetChanged()
    // itemCount is capped when collapsed, so a mismatch with the full list size means some lessons
    // are hidden. With 8 lessons and a cap of 3, itemCount is 3 and the button shows.
    if ((detailData.unitcourses?.size ?: 0) != activity.unitItemAdapter.itemCount) {
        detailUnit.findViewById<RCTextView>(R.id.unitExpand).show()
    } else {
        detailUnit.findViewById<RCTextView>(R.id.unitExpand).gone()
    }
}

fun CourseDetailActivity.bindUnitDesc(view: View, detailData: CourseDetail) {
    view.findViewById<TextView>(R.id.unitDetailDesc).text = detailData.unitdepict
}
