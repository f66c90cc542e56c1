/*
 * Fills one teacher row and opens the teacher detail route when the row is tapped. bind stores the
 * TeacherModel on the item view through setValue. The click listener, installed once in init,
 * reads it back with getValue and casts it to a nullable TeacherModel, so a missing value skips
 * navigation. Because the listener is not rebuilt in bind, a recycled holder navigates with
 * whatever model was last stored on its view.
 */
package site.cytelin.edu.ui.binders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide

import site.cytelin.edu.R
import site.cytelin.edu.extensions.getValue
import site.cytelin.edu.extensions.toStarRating
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.widget.RatingStarView

class TeacherItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView){
    init {
        itemView.setOnClickListener {
            // The route gets mid, teacherid and rank as strings, plus the whole model as an object
            // extra.
            val model = it.getValue() as TeacherModel?
            model?.also { d ->
                ARouter.getInstance()
                        .build("/app/teach/detail")
                        .withString("tid",d.mid.toString())
                        .withString("teacherid",d.teacherid.toString())
                        .withString("rank",d.rank.toString())
                        .withObject("tmodel", d)
                        .navigation(itemView.context)
            }
        }
    }
    fun bind(item: TeacherModel, pos: Int) {
        // The model is stored before the views are filled so the click listener in init can read
        // it.
        itemView.setValue(item)
        //获取相关视图
        Glide
            .with(itemView)
            .load(item.pic?.toRealUrl())
            .into(itemView.findViewById<ImageView>(R.id.teachImage))
        itemView.findViewById<TextView>(R.id.teachName).text = item.truename
        itemView.findViewById<TextView>(R.id.teachLevel).text = item.title
        // The star widget takes the value converted by toStarRating, while the raw score is shown
        // as text next to it.
        itemView.findViewById<RatingStarView>(R.id.teachScore).rating = item.score.toStarRating()
        itemView.findViewById<TextView>(R.id.teachScoreValue).text = item.score.toString()
        itemView.findViewById<TextView>(R.id.teachSchool).text = item.schoolname
        // A null grade or course is dropped instead of showing "null", and the two are joined with
        // no separator.
        itemView.findViewById<TextView>(R.id.teachTag1).text = (item.grade ?: "") + (item.course ?: "")
        itemView.findViewById<TextView>(R.id.teachTag2).text = "${item.teachingage}年教龄"
        // Positions 0, 1 and 2 get the three ranking badges. Any other position passes resource 0,
        // which leaves the badge with no image.
        itemView.findViewById<ImageView>(R.id.tagNumber).setImageResource(
            when(pos){
                0->R.drawable.tag_no1
                1->R.drawable.tag_no2
                2->R.drawable.tag_no3
                else->0
            }
        )
    }
}
