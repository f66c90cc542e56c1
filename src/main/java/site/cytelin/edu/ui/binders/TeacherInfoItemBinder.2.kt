package site.cytelin.edu.ui.binders

import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.dialogs.cancelLoadingDialog
import site.cytelin.edu.ui.dialogs.showLoadingDialog
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext

/**
 * Only a value of exactly 1 counts as collected; null, 0 or any other number shows the unselected
 * icon and clears isSelected.
 */
fun View.bindCollect(value: Int?) {
    if (this is ImageView) {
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
 * The click handler reads isSelected to decide the request, so bindCollect must have run on this
 * view first to keep the flag in step with the model.
 */
fun View.bindCollectOper(getValue: () -> TeacherModel?, onSuccess: (TeacherModel) -> Unit = {}) {
    setOnClickListener { focusView ->
        if (!UserContext.hasLogin()) {
            UserContext.showLogin(focusView.context)
            return@setOnClickListener
        }
        // The model is fetched at click time rather than bind time, so a recycled view acts on
        // whatever item it currently shows.
        val teacherModel = getValue()
        if (teacherModel != null) {
            GlobalScope.launch(Dispatchers.Main) {
                showLoadingDialog()
                try {
                    withContext(Dispatchers.IO) {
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
                    // Runs even when the request throws, so the loading dialog never stays open.
                    cancelLoadingDialog()
                }
                    ?.also { result ->
                        if (result == 0) {
                            // Log the user out and show the login screen
                            launch {
                                UserContext.setCurrentUser(null)
                                UserContext.showLogin(focusView.context)
                            }
                        } else {
                            // Flips from the view state, not the server reply; any nonzero result
                            // counts as success.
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
