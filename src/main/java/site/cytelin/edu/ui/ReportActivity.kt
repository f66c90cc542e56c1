/*
 * Collects a feedback report and posts it to the server; the report has a contact field, a
 * description and an optional picture. Tapping the add button opens PictureSelector.
 * onActivityResult stores the chosen path in imagePath and shows a preview, and the submit handler
 * later reads that field to choose between the picture and no-picture API calls. Submit checks, in
 * order, login, the contact format and a non-blank description. The request runs in a coroutine,
 * and its result code decides whether to force a new login, close with thanks or show an error
 * toast.
 */
package site.cytelin.edu.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.absValue
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.dialogs.runLoadingSuspend
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.user.resizeImage
import site.cytelin.edu.utils.GlideEngine
import site.cytelin.edu.utils.isEmail

class ReportActivity : CoreActivity() {

    /**
     * Path of the picked image. The empty string means none has been chosen and selects the
     * no-picture request.
     */
    private var imagePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        topBarHelper.setTitle("意见反馈")
        topBarHelper.hideLine()
        findViewById<ImageView>(R.id.addAction).setOnClickListener {
            // Single mode with direct return closes the gallery on the first tap, and the pick
            // comes back through onActivityResult under CHOOSE_REQUEST.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .imageEngine(GlideEngine.createGlideEngine())
                .isSingleDirectReturn(true) // 单选
                .forResult(PictureConfig.CHOOSE_REQUEST)

        }

        findViewById<TextView>(R.id.submit).setOnClickListener {
            // When checkLogin returns true, submit stops here before any input is checked.
            if (UserContext.checkLogin(it.context)) {
                return@setOnClickListener
            }
            // The contact passes if it is exactly 11 characters long or isEmail accepts it; for
            // example, a 10-character entry that is not an email fails.
            if (findViewById<EditText>(R.id.phone).value()?.length == 11 ||
                findViewById<EditText>(R.id.phone).value().isEmail()
            ) {

            } else {
                // On failure the whole contact text is focused and selected, so the user can type
                // over it at once.
                findViewById<EditText>(R.id.phone).requestFocus()
                findViewById<EditText>(R.id.phone).setSelection(
                    0,
                    findViewById<EditText>(R.id.phone).length()
                )
                toast("请正确填写联系方式,以便我们可以联系到您.")
                return@setOnClickListener
            }

            val question = findViewById<EditText>(R.id.question)
            // The text is trimmed, so a description of only spaces or line breaks counts as empty.
            if (question.text.trim().isEmpty()) {
                toast("请描述您要反馈的问题")
                return@setOnClickListener
            }
            launch {
                val res = runLoadingSuspend {
                    // Any exception from resizing or from the request is caught, and getOrNull
                    // turns it into null, which reaches the error toast below.
                    runCatching {
                        if (imagePath == "") {
                            getApiService().eduServer().sysOpinionNotPic(
                                userName = UserContext.userName,
                                content = findViewById<EditText>(R.id.question).absValue(),
                                contacts = findViewById<EditText>(R.id.phone).absValue()
                            )
                        } else {
                            // The picked image is scaled with a 768 by 1024 limit and sent as the
                            // JPEG that resizeImage makes.
                            val body = resizeImage(imagePath, 768, 1024)
                                .toRequestBody("image/jpeg".toMediaType())

                            getApiService().eduServer().sysOpinion(
                                userName = UserContext.userName,
                                content = findViewById<EditText>(R.id.question).absValue(),
                                contacts = findViewById<EditText>(R.id.phone).absValue(),
                                image = body
                            )
                        }
                    }.getOrNull()
                }
                // 0: the login has expired
                if (res?.result == 0) {
                    // Clearing the user and showing login run in a coroutine of their own, and
                    // return@launch ends the outer one so no toast follows.
                    launch {
                        UserContext.setCurrentUser(null)
                        UserContext.showLogin(this@ReportActivity)
                    }
                    return@launch
                }

                // Result 1 closes the screen with thanks. Any other code, or null from a failed
                // call, shows the error toast.
                when (res?.result) {
                    1 -> {
                        finish()
                        toast("感谢您的反馈.我们将会以最快的速度为您处理!")
                    }
                    else -> toast("哦哦~~，貌似出现了一些问题，我们不能收到你的反馈哟！")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick is ignored, which leaves any earlier image in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first selected item is used, and a new pick replaces both imagePath
                    // and the preview. An empty list changes nothing.
                    selectList.getOrNull(0)?.let {
                        this.imagePath = it.path
                        Glide.with(findViewById<ImageView>(R.id.contentImage))
                            .load(it.path)
                            .into(findViewById<ImageView>(R.id.contentImage))
                    }
                }
            }
        }
    }
}
