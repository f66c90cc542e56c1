/*
 * Fills each course row of a MultiType RecyclerView list from a UnitCourseModel.
 * onCreateViewHolder inflates one shared layout and shows one of two date views based on the style
 * chosen at construction, while bind writes the same date text into both. bind stores the model on
 * the item view, so the row click listener, set once per holder, always reads the item most
 * recently bound there. A row click opens the course detail route, and the preOrder button opens
 * the watch route or shows a toast.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.gcssloop.widget.RCImageView

import site.cytelin.edu.R
import site.cytelin.edu.extensions.friendlyNumber
import site.cytelin.edu.extensions.getValue
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.extensions.show
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.api.vo.genLiveDateRange
import site.cytelin.edu.services.api.vo.liveState
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.ui.fragments.teacher.detail.TeacherDetailUnitFragment
import site.cytelin.edu.ui.helpers.toast

/**
 * style is fixed for the whole binder; a value other than the two constants leaves both date views
 * as the layout defines them.
 */
class CourseItemBinder(private  val style:Int = STYLE_NORMAL): ItemViewBinder<UnitCourseModel, CourseItemBinder.CourseHolder>(){
    companion object{
        const val STYLE_NORMAL  = 0
        const val STYLE_LIVE  = 1
    }
    override fun onBindViewHolder(holder: CourseHolder, item: UnitCourseModel) {
        holder.bind(item)
    }

    class CourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // When no model has been stored on the view yet, getValue gives null and the click
            // does nothing.
            itemView.setOnClickListener {v->
                v.getValue<UnitCourseModel>()?.let {m->
                    val tid = if(TeacherDetailUnitFragment.currentMid == null) m.mid.toString() else TeacherDetailUnitFragment.currentMid.toString()
                    // tid comes from TeacherDetailUnitFragment.currentMid when that is non-null
                    // and from the item's mid otherwise, while teacherid always comes from the
                    // fragment's currentTeacherId.
                    ARouter.getInstance().build("/course/detail")
                        .withString("tid",tid)
                        .withString("teacherid", TeacherDetailUnitFragment.currentTeacherId)
                        .withObject("unitModel",m)
                        .navigation(v.context)
                }
            }
        }
        fun bind(item: UnitCourseModel) {
            // This must run on every bind so the holder's click listener sees this item and not
            // the one previously bound to the recycled view.
            itemView.setValue(item)

            Glide.with(itemView).load(item.teacherpic?.toRealUrl()).placeholder(R.drawable.head_teacher_man).into(itemView.findViewById<RCImageView>(R.id.teachIcon))

            val date = itemView.findViewById<TextView>(R.id.courseLiveDate)
            // courseDate receives the same range text, so the two styles differ only in which view
            // is visible.
            date.text = genLiveDateRange(item.starttime,item.endtime)

            itemView.findViewById<TextView>(R.id.courseDate).text = date.text

            itemView.findViewById<TextView>(R.id.courseGreate).text = item.grade?:""
            itemView.findViewById<TextView>(R.id.courseName).text = item.course?:""
            itemView.findViewById<TextView>(R.id.courseTitle).text = item.name ?:""
            // Missing name, title or school becomes an empty string, but the three-space
            // separators are still kept.
            itemView.findViewById<TextView>(R.id.teachInfo).text = "${item.truename?:""}   ${item.title?: ""}   ${item.schoolname?:""}"
            itemView.findViewById<TextView>(R.id.preOrder).apply {
                text = item.state.liveState
                // This listener is replaced on each bind and captures the item directly. A state
                // of 2 or more opens the player, and 0 or 1 shows a "course has not started"
                // toast.
                setOnClickListener {v->
                    if(item.state > 1){
                        ARouter.getInstance().build("/course/watch")
                            .withString("cid",item.id)
                            .withString("tname",item.truename)
                            .navigation(v.context)
                    }else{
                        this@CourseHolder.toast("课程还没开始")
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.courseTimes).text = item.buycount.friendlyNumber()

            // Makes the row visible on every bind, whatever visibility the recycled view had
            // before.
            itemView.show()
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CourseHolder {
        val holder = CourseHolder(inflater.inflate(R.layout.binder_live_course, parent, false))
        if(style == STYLE_NORMAL){
            holder.itemView.findViewById<TextView>(R.id.courseLiveDate).gone()
            holder.itemView.findViewById<TextView>(R.id.courseDate).show()
        }else if(style == STYLE_LIVE){
            holder.itemView.findViewById<TextView>(R.id.courseDate).gone()
            holder.itemView.findViewById<TextView>(R.id.courseLiveDate).show()
        }
        return holder
    }


}
