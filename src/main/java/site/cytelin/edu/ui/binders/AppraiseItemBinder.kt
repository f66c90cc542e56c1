/*
 * Binds one AppraiseModel review to a row layout for a MultiType list. onCreateViewHolder inflates
 * the row and wraps it in AppraiseHolder, and onBindViewHolder hands each item to
 * AppraiseHolder.bind. The bind step loads the avatar through Glide and fills the name, grade,
 * star rating, date and text views.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.gcssloop.widget.RCImageView
import site.cytelin.edu.R
import site.cytelin.edu.extensions.toStarRating
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.services.api.vo.AppraiseModel
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.widget.RatingStarView

class AppraiseItemBinder : ItemViewBinder<AppraiseModel, AppraiseItemBinder.AppraiseHolder>() {

    class AppraiseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: AppraiseModel) {
            // This runs first, so any of these views that setValue also fills are overwritten by
            // the assignments below.
            itemView.setValue(item)
            // A null pic loads a null model, so Glide leaves the placeholder head image in place.
            Glide.with(itemView)
                .load(item.pic?.toRealUrl())
                .placeholder(R.drawable.head_teacher_man)
                .into(itemView.findViewById<RCImageView>(R.id.teachIconheader))
            itemView.findViewById<TextView>(R.id.raise_name).text = item.membername
            // The grade comes from the shared UserContext rather than the item, so every row shows
            // the same value.
            itemView.findViewById<TextView>(R.id.greate).text = UserContext.grade
            itemView.findViewById<RatingStarView>(R.id.infoScoreLevels).rating = item.score.toStarRating()
            itemView.findViewById<TextView>(R.id.datetime).text = item.createdate
            itemView.findViewById<TextView>(R.id.contents).text = item.depict
        }
    }

    override fun onBindViewHolder(holder: AppraiseHolder, item: AppraiseModel) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AppraiseHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return AppraiseHolder(inflater.inflate(R.layout.bind_appraise_item, parent, false))
    }
}
