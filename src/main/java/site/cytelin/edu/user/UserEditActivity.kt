package site.cytelin.edu.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.SettingActivity
import site.cytelin.edu.ui.dialogs.ClassChooseDialog
import site.cytelin.edu.ui.dialogs.runIO
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.utils.GlideEngine
import java.nio.charset.Charset

class UserEditActivity: SettingActivity() {
    /**
     * These are read once when the activity is created and are not refreshed before each save.
     */
    val username = UserContext.userName
    val usertoken = UserContext.userToken
    val saveParams = mutableMapOf<String, RequestBody>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper?.setTitle("个人资料")
        topBarHelper?.addTextActionItem("保存", null) { _, _ ->
            launch {
                val data = runIO {
                    runCatching {
                        // Rows with an empty paramsName, such as avatar, region and phone, are
                        // never sent. A null fieldValue skips the row, so that field keeps its
                        // previous entry in saveParams.
                        for (data in uiData) {

                            if (data.paramsName.isNotEmpty()) {
                                if (data.fieldValue != null) {
                                    // UTF-8 bytes re-read as ISO-8859-1 for the multipart form part
                                    saveParams[data.paramsName] = String(
                                        data.fieldValue!!.encodeToByteArray(),
                                        Charset.forName("ISO-8859-1")
                                    ).toRequestBody(MultipartBody.FORM)
                                }
                            }
                        }
                        // The same saveParams map is reused on every save. Entries from an earlier
                        // attempt, including a picked avatar, are sent again.
                        getApiService().eduServer().modifyUserDetail(
                            username, usertoken, saveParams
                        ).result
                    }.getOrDefault(-1)
                }
                // runCatching turns any failure into an exception plus the value -1, so a failure
                // shows two toasts: the message and then "保存失败:-1".
                if (data?.exception != null) {
                    toast("保存失败:${data.exception!!.message}")
                }
                // The result codes come from the server. 1 is success, 3 is a duplicate
                // identification number, and anything else, including -1, is reported as a
                // failure.
                when (data?.value) {
                    1 -> {
                        // The cached user details are refreshed before finish(), so the next
                        // screen sees the saved values.
                        UserContext.updateUserDetail()
                        toast("保存成功")
                        finish()
                    }
                    3 -> {
                        // Member type 2 gets the student-number message. Every other type gets the
                        // teacher-certificate message.
                        if (UserContext.getMemberTye() != 2) {
                            toast("请勿重复输入教师资格证号!")
                        } else {
                            toast("请勿重复输入学籍号!")
                        }
                    }
                    else -> {
                        toast("保存失败:${data?.value}")
                    }
                }

            }
        }
    }

    override fun getUIData(): List<SettingUIData?> {
        return uiData
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed because other results can reach this activity. Only an OK result
        // for the gallery request started from the avatar row is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Only the first selected item is used. A cancelled or empty result leaves saveParams
            // and the avatar row unchanged.
            PictureSelector.obtainMultipleResult(data).getOrNull(0)?.let { media ->
                saveParams["img\";filename=\"xxxx.png"] = resizeImage(media.path, 200, 200).toRequestBody(
                    "image/png".toMediaType())
                // The first row is the avatar row, so the preview shows the local path right away,
                // before anything is uploaded.
                getUIData().firstOrNull()?.updateDesc(media.path)
            }
        }
    }

    /**
     * Built once, on first access, from UserContext.currentUser at that moment. With no user the
     * list is empty, so saving sends only what was collected earlier, and the first-row desc
     * update after picking an image does nothing.
     */
    private val uiData: ArrayList<SettingUIData> by lazy {
        val user = UserContext.currentUser
        val dataList = if (user != null) {
            arrayListOf(
                // head
                SettingUIData(
                    type = 2,
                    label = "头像",
                    text = user.headLogo ?: "",
                    defalutImage = user.defaultUserIcon(),
                    onClickListener = { _, _ ->
                        PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(PictureConfig.SINGLE)
                            .isSingleDirectReturn(true)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                    }),
                // 昵称
                SettingUIData(
                    type = 3,
                    label = "用户昵称",
                    text = user.nickname ?: "",
                    paramsName = "nickname",
                    isNew = false
                ),

                // 真实姓名
                SettingUIData(
                    type = 3,
                    label = "真实姓名",
                    text = user.realName ?: "",
                    paramsName = "truename",
                    isNew = false
                ),

                // 性别
                SettingUIData(
                    type = 0,
                    label = "性别",
                    text = user.sex.let { sex -> if (sex == 0) "男" else "女" },
                    paramsName = "sex",
                    valueParamsName = if (user.sex == 0) "0" else "1",
                    onClickListener = { data, _ ->
                        AlertDialog.Builder(this).apply {
                            val items = arrayOf("男", "女")
                            // The stored value is "0" or "1", which is the index into items. A
                            // missing value preselects index 0.
                            setSingleChoiceItems(items, data.value?.toInt() ?: 0) { dialog, i ->
                                data.value = "$i"
                                data.updateDesc(items[i])
                                dialog.dismiss()
                            }
                        }.show()
                    }),
                // 学籍号
                SettingUIData(
                    type = 3,
                    label = "学籍号",
                    text = user.schoolnum ?: "",
                    paramsName = "schoolnum",
                    isNew = false
                ),
                // 地区
                SettingUIData(
                    type = 0,
                    label = "地区",
                    text = user.areaname ?: "",
                    valueParamsName = user.areaid ?: "",
                    showArrow = true,
                    isNew = false,
                ),
                // 学校
                SettingUIData(
                    type = 3,
                    label = "所在学校",
                    text = user.schoolname ?: "",
                    paramsName = "schoolname",
                    showArrow = true,
                    isNew = false,
                ),
                // 年级
                SettingUIData(
                    type = 0,
                    label = "年级",
                    text = user.gradename ?: "",
                    paramsName = "gradeid",
                    valueParamsName = user.gradeid,
                    showArrow = true,
                    onClickListener = { data, _ ->
                        UserRegActivity.name = 2
                        ClassChooseDialog(UserRegActivity.name) {
                            // The chosen id is stored as text. setChooseItem parses it back, and a
                            // missing or non-numeric value falls back to 0.
                            data.value = "${it.id}"
                            data.updateDesc(it.text)

                        }.setChooseItem(runCatching { data.value?.toInt() }.getOrDefault(0))
                            .showNow(supportFragmentManager, "tag-class-chooser")
                    }),
                SettingUIData(
                    type = 3,
                    label = "联系邮箱",
                    text = user.email ?: "",
                    paramsName = "email",
                    isNew = false,
                ),

                // 手机号码
                SettingUIData(
                    type = 0,
                    label = "手机号码",
                    text = user.phone ?: "",
                    targetRoute = "/app/user/phone/edit",
                    showArrow = false,
                    isNew = true
                )
            )
        } else {
            ArrayList()
        }
        dataList
    }




}
