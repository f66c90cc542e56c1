/*
 * Shows a teacher as one list row and lets the user follow or unfollow that teacher from it.
 * TeacherInfoItemBinder creates one TeacherInfoHolder per row, and bind fills the row's text,
 * stars, avatar and up to four tags. bind also stores the current TeacherModel on the item view
 * with setValue. The row click handler and the focus-icon handler are set once per holder and read
 * that model back with getValue when clicked, so a recycled holder always acts on the item it
 * currently shows. The focus icon's isSelected flag holds the follow state that the toggle request
 * reads and then updates.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.gcssloop.widget.RCImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.extensions.getValue
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.toStarRating
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.extensions.show
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.ui.dialogs.cancelLoadingDialog
import site.cytelin.edu.ui.dialogs.showLoadingDialog
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.widget.RatingStarView

/**
 * canFollow is passed to every holder this binder creates and decides whether the focus icon gets
 * a click handler.
 */
class TeacherInfoItemBinder constructor(private val canFollow: Boolean = true) :
        ItemViewBinder<TeacherModel, TeacherInfoItemBinder.TeacherInfoHolder>() {

    override fun onBindViewHolder(holder: TeacherInfoHolder, item: TeacherModel) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TeacherInfoHolder {
        val view = inflater.inflate(R.layout.binder_teacher_info, parent, false)
        return TeacherInfoHolder(view, canFollow)
    }

    /**
     * init runs once per holder, not once per bind, so the handlers must look up the model at
     * click time rather than capture an item.
     */
    class TeacherInfoHolder(itemView: View, canFollow: Boolean) : RecyclerView.ViewHolder(itemView) {
        /**
         * These are four tag slots that bind fills from index 0 upward with no gaps.
         */
        private val tagViews by lazy {
            arrayOf<TextView>(
                    itemView.findViewById(R.id.tag0),
                    itemView.findViewById(R.id.tag1),
                    itemView.findViewById(R.id.tag2),
                    itemView.findViewById(R.id.tag3)
            )
        }

        init {
            itemView.setOnClickListener {
                it.getValue<TeacherModel>()?.let { tModel ->
                    ARouter.getInstance().build("/app/teach/detail")
                            .withString("tid", tModel.mid.toString())
                            .withString("teacherid", tModel.teacherid.toString())
                            .withString("rank", tModel.rank.toString())
                            .withObject("tmodel", tModel)
                            .navigation(it.context)
                }
            }
            // When canFollow is false, the focus icon is still drawn by bind but no handler is
            // attached.
            if (canFollow) {
                // The lambda is read on each click, so it returns whatever model the last bind
                // stored.
                val currentModel: () -> TeacherModel? = { itemView.getValue() }
                val focusView = itemView.findViewById<ImageView>(R.id.infoFocus)
                focusView.bindCollectToggle(currentModel)
            }

        }

        fun bind(item: TeacherModel) {
            // Keep the bound model on the view for the click and focus handlers
            itemView.setValue(item)
            // A null school name or title becomes an empty string, so the text never shows "null".
            itemView.findViewById<TextView>(R.id.infoDesc).text = "${item.schoolname ?: ""}   ${item.title ?: ""}"
            itemView.findViewById<TextView>(R.id.infoName).run {
                text = item.truename
            }
            itemView.findViewById<RatingStarView>(R.id.infoScoreLevel).run {
                rating = item.score.toStarRating()
            }
            itemView.findViewById<TextView>(R.id.infoScoreValue).run {
                text = item.score.toString()
            }
            itemView.findViewById<ImageView>(R.id.infoFocus).run {
                bindCollect(item.collect)
            }
            itemView.findViewById<RCImageView>(R.id.infoIcon).run {
                Glide.with(itemView)
                        .load(item.pic?.toRealUrl())
                        .placeholder(R.drawable.head_teacher_man)
                        .into(this)
            }

            // showCount is the next free tag slot. There are at most four increments, so the index
            // stays within the four slots. For example, with blank grade and course, teachingage 5
            // and playcount 0, slot 0 gets the teaching age, slot 1 gets the rank, and slots 2 and
            // 3 are hidden.
            var showCount = 0
            if (!item.grade.isNullOrBlank() || !item.course.isNullOrBlank()) {
                tagViews[0].show()
                tagViews[0].text = "${item.grade ?: ""}${item.course ?: ""}"
                showCount += 1
            }
            if (item.teachingage > 0) {
                tagViews[showCount].show()
                tagViews[showCount].text = "${item.teachingage}年教龄"
                showCount += 1
            }

            // The rank tag is shown for every item, so at least one slot is always used.
            tagViews[showCount].show()
            tagViews[showCount].text = "排名第${item.rank}位"
            showCount += 1

            if (item.playcount > 0) {
                tagViews[showCount].show()
                tagViews[showCount].text = "视频播放${item.playcount}次"
                showCount += 1
            }

            // This hides slots left visible by an earlier item, because the holder may be
            // recycled.
            for (i in showCount until 4) {
                tagViews[i].run {
                    gone()
                }
            }
        }
    }
}

fun View.bindCollect(value: Int?) {
    if (this is ImageView) {
        // Null, 0 or any value other than 1 counts as not followed.
        if (value == null || value != 1) {
            this.isSelected = false
            this.setImageResource(R.drawable.icon_guanzhu)
        } else {
            this.isSelected = true
            this.setImageResource(R.drawable.icon_guanzhu2)
        }
    }
}

/**
 * The current follow state is taken from the view's isSelected flag, so bindCollect must have set
 * that flag first. onSuccess defaults to doing nothing.
 */
fun View.bindCollectToggle(getValue: () -> TeacherModel?, onSuccess: (TeacherModel) -> Unit = {}) {
    setOnClickListener { focusView ->
        if (!UserContext.hasLogin()) {
            UserContext.showLogin(focusView.context)
            return@setOnClickListener
        }
        val teacherModel = getValue()
        if (teacherModel != null) {
            // The coroutine runs on the main thread for the dialog and view updates, and the
            // request itself runs on the IO dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                showLoadingDialog()
                try {
                    withContext(Dispatchers.IO) {
                        // runCatching plus getOrNull turn any thrown error into null, and finally
                        // closes the loading dialog on every path.
                        runCatching {
                            apiService.eduServer().collectTeacher(
                                UserContext.userName,
                                UserContext.userToken,
                                teacherModel.teacherid,
                                if (focusView.isSelected) 0 else 1
                            ).result
                        }
                    }.getOrNull()
                } finally {
                    cancelLoadingDialog()
                }
                    ?.also { result ->
                        if (result == 0) {
                            // Log the user out and show the login screen
                            launch {
                                // A result of 0 clears the current user and shows the login
                                // screen.
                                UserContext.setCurrentUser(null)
                                UserContext.showLogin(focusView.context)
                            }
                        } else {
                            // The new state is the opposite of the icon's state. If the icon was
                            // unselected, collect becomes 1, and bindCollect then selects it, so
                            // the next tap sends 0.
                            teacherModel.collect = if (!focusView.isSelected) 1 else 0
                            focusView.bindCollect(teacherModel.collect)
                            onSuccess(teacherModel)
                        }
                    }
                    ?: toast("网络请求失败")
            }
        }
    }
}
