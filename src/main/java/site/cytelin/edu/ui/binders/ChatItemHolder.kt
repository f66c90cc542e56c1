/*
 * Fills one question-and-answer row from a CourseQA. Only rows whose parentID is exactly 0 show
 * the member's name and text plainly; every other row, including one with a null parentID, is
 * shown as the teacher's reply, with coloured spans naming teacherName and the member being
 * answered. When the item has an image path, Glide loads it through toRealUrl, and a listener
 * makes the ImageView visible on success or removes it from the layout on failure.
 */
package site.cytelin.edu.ui.binders

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import me.gujun.android.span.span

import site.cytelin.edu.R
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.show
import site.cytelin.edu.services.api.vo.CourseQA
import site.cytelin.edu.toRealUrl

/**
 * teacherName is fixed for the holder and is used on every reply row it binds.
 */
class ChatItemHolder(itemView: View, val teacherName: String) :
    RecyclerView.ViewHolder(itemView) {

    fun bind(item: CourseQA) {

        itemView.findViewById<TextView>(R.id.qa_member).run {
            // The null check and the == 0 test together mean only a parentID of exactly 0 counts
            // as a top-level question; null or any other number takes the reply branch.
            this.text = if (item.parentID != null && item.parentID == 0) {
                item.memberName + ":"
            } else {
                // Reply rows are credited to the teacher rather than to item.memberName, with the
                // "[老师]" label and the name coloured #E64919.
                span {
                    span("[老师]$teacherName:") {
                        textColor = Color.parseColor("#E64919")
                    }
                }
            }

        }
        itemView.findViewById<TextView>(R.id.qa_title).run {
            this.text =
                if (item.parentID != null && item.parentID == 0) {
                    item.depict
                } else {
                    // The coloured "回复" prefix names the member being answered, and the depict
                    // text follows in the default colour.
                    span {
                        span("回复${item.memberName} ") {
                            textColor = Color.parseColor("#E64919")
                        }
                        +item.depict.toString()
                    }
                }
        }
        (itemView.findViewById<ImageView>(R.id.qa_img))?.run {
            // When img is null the ImageView's visibility is not touched here; only the listener
            // callbacks change it.
            item.img?.let { img ->
                Glide
                    .with(this)
                    .load(img.toRealUrl())
                    .override(Target.SIZE_ORIGINAL)
                    .placeholder(0)
                    .addListener(object : RequestListener<Drawable> {
                        // SIZE_ORIGINAL above asks Glide for the source dimensions rather than
                        // sizing the image to the view.
                        override fun onLoadFailed(
                            e: GlideException?, model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            this@run.gone()
                            // Returning false in both callbacks lets Glide go on with its normal
                            // handling, so the error or loaded drawable is still applied to the
                            // target after the visibility change.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            this@run.show()
                            return false
                        }

                    })
                    .error(0)
                    .into(this)
            }

        }
    }

}
