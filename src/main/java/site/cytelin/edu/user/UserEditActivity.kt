/*
 * A profile-editing settings screen. Its rows are built once from the current user and edited in
 * place by dialogs, pickers and edit fields. The save action turns each row's value into a
 * multipart text part and sends it to the profile-update call, then branches on the numeric
 * result. The image picker result adds a resized JPEG avatar part to the same shared saveParams
 * map, so an avatar chosen before saving goes out with the text fields. Two top-level helpers turn
 * an image path into downscaled JPEG bytes and read any URL stream into a decoded Bitmap.
 */
package site.cytelin.edu.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.nio.charset.Charset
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

class UserEditActivity: SettingActivity() {
    /**
     * Read once when the activity is constructed, so later changes in UserContext are not seen by
     * this screen's save request.
     */
    val username = UserContext.userName
    val usertoken = UserContext.userToken
    /**
     * Shared by the save action and onActivityResult. It is never cleared, so parts from an
     * earlier save attempt, including the avatar, are sent again on a retry.
     */
    val saveParams = mutableMapOf<String, RequestBody>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("个人资料")
        topBarHelper.addTextActionItem("保存", null) { _, _ ->
            launch {
                val data = runIO {
                    runCatching {
                        for (row in uiData) {

                            // Rows with an empty paramsName (avatar, area, phone) are skipped. A
                            // row whose fieldValue is null is also skipped, so an unedited field
                            // sends no part.
                            if (row.paramsName.isNotEmpty()) {
                                if (row.fieldValue != null) {
                                    // UTF-8 bytes re-read as ISO-8859-1 for the multipart form part
                                    saveParams[row.paramsName] = String(
                                        row.fieldValue!!.encodeToByteArray(),
                                        Charset.forName("ISO-8859-1")
                                    ).toRequestBody(MultipartBody.FORM)
                                }
                            }
                        }
                        // Any exception in the loop or in the call is collapsed by getOrDefault
                        // into -1, which reaches the else branch and is shown as a failure code.
                        getApiService().eduServer().modifyUserDetail(
                            username, usertoken, saveParams
                        ).result
                    }.getOrDefault(-1)
                }
                if (data.exception != null) {
                    toast("保存失败:${data.exception.message}")
                }
                // 1 means saved: the cached user detail is refreshed before the screen closes. 3
                // means a duplicate ID number.
                when (data.value) {
                    1 -> {
                        UserContext.updateUserDetail()
                        toast("保存成功")
                        finish()
                    }
                    3 -> {
                        // memberType 2 gets the student-number message, and every other member
                        // type gets the teacher-certificate message.
                        if (UserContext.memberType != 2) {
                            toast("请勿重复输入教师资格证号!")
                        } else {
                            toast("请勿重复输入学籍号!")
                        }
                    }
                    else -> {
                        toast("保存失败:${data.value}")
                    }
                }

            }
        }
    }

    /**
     * Returns the same lazy list that the save loop iterates, so values changed on these row
     * objects are the ones sent.
     */
    override fun getUIData(): List<SettingUIData> {
        return uiData
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the single-image picker opened by the avatar row is
        // handled.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Only the first selected item is used. An empty selection changes nothing.
            PictureSelector.obtainMultipleResult(data).getOrNull(0)?.let { media ->
                saveParams["img\";filename=\"xxxx.jpg"] = resizeImage(media.path, 200, 200).toRequestBody(
                    "image/jpeg".toMediaType())
                // The avatar row is first in uiData, so its preview shows the new local path. With
                // no user the list is empty and this does nothing.
                getUIData().firstOrNull()?.updateDesc(media.path)
            }
        }
    }

    /**
     * Built on first access from the user present at that moment. Without a user it is empty, and
     * a save then sends only whatever saveParams already holds.
     */
    private val uiData: ArrayList<SettingUIData> by lazy {
        val user = UserContext.currentUser
        if (user != null) {
            arrayListOf(
                // head
                SettingUIData(
                    type = SettingUIData.TYPE_IMAGE,
                    label = "头像",
                    text = user.headLogo ?: "",
                    defaultImage = user.defaultUserIcon(),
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
                    type = SettingUIData.TYPE_EDIT,
                    label = "用户昵称",
                    text = user.nickname ?: "",
                    paramsName = "nickname",
                    isNew = false
                ),

                // 真实姓名
                SettingUIData(
                    type = SettingUIData.TYPE_EDIT,
                    label = "真实姓名",
                    text = user.realName ?: "",
                    paramsName = "truename",
                    isNew = false
                ),

                // 性别
                SettingUIData(
                    type = SettingUIData.TYPE_TEXT,
                    label = "性别",
                    text = user.sex.let { sex -> if (sex == 0) "男" else "女" },
                    paramsName = "sex",
                    valueParamsName = if (user.sex == 0) "0" else "1",
                    onClickListener = { data, _ ->
                        AlertDialog.Builder(this).apply {
                            val items = arrayOf("男", "女")
                            // The preselected index is the stored "0"/"1" value, or 0 when the
                            // value is null.
                            setSingleChoiceItems(items, data.value?.toInt() ?: 0) { dialog, i ->
                                data.value = "$i"
                                data.updateDesc(items[i])
                                dialog.dismiss()
                            }
                        }.show()
                    }),
                // 学籍号
                SettingUIData(
                    type = SettingUIData.TYPE_EDIT,
                    label = "学籍号",
                    text = user.schoolnum ?: "",
                    paramsName = "schoolnum",
                    isNew = false
                ),
                // 地区
                SettingUIData(
                    type = SettingUIData.TYPE_TEXT,
                    label = "地区",
                    text = user.areaname ?: "",
                    valueParamsName = user.areaid ?: "",
                    showArrow = true,
                    isNew = false,
                ),
                // 学校
                SettingUIData(
                    type = SettingUIData.TYPE_EDIT,
                    label = "所在学校",
                    text = user.schoolname ?: "",
                    paramsName = "schoolname",
                    showArrow = true,
                    isNew = false,
                ),
                // 年级
                SettingUIData(
                    type = SettingUIData.TYPE_TEXT,
                    label = "年级",
                    text = user.gradename ?: "",
                    paramsName = "gradeid",
                    valueParamsName = user.gradeid,
                    showArrow = true,
                    onClickListener = { data, _ ->
                        ClassChooseDialog(2) {
                            // The grade's id, not its display text, becomes the value sent under
                            // gradeid.
                            data.value = "${it.id}"
                            data.updateDesc(it.text)

                        }.setChooseItem(runCatching { data.value?.toInt() }.getOrDefault(0))
                            .showNow(supportFragmentManager, "tag-class-chooser")
                    }),
                SettingUIData(
                    type = SettingUIData.TYPE_EDIT,
                    label = "联系邮箱",
                    text = user.email ?: "",
                    paramsName = "email",
                    isNew = false,
                ),

                // 手机号码
                SettingUIData(
                    type = SettingUIData.TYPE_TEXT,
                    label = "手机号码",
                    text = user.phone ?: "",
                    targetRoute = "/app/user/phone/edit",
                    showArrow = false,
                    isNew = true
                )
            )
        } else {
            // Keeps the screen usable with no rows when nobody is logged in.
            ArrayList()
        }
    }




}

/**
 * Decodes the image at path, subsampled toward width×height, and returns it as JPEG bytes. The
 * result is not resized exactly.
 */
fun resizeImage(path: String,width: Int,height: Int): ByteArray {

    //根据path加载到options中, 但是不返回
    val options = BitmapFactory.Options()
    //inJustDecodeBounds 不返回图片,不要再内存中保留该图片
    options.inJustDecodeBounds = true
    // This pass fills only outWidth and outHeight and allocates no pixels.
    BitmapFactory.decodeFile(path, options)
    //后去原始尺寸
    val oriWidth = options.outWidth
    val oriHeight = options.outHeight

    //重置选项中的配置信息
    options.inDither = false
    options.inPreferredConfig = Bitmap.Config.ARGB_8888
    options.inSampleSize = 1

    //计算压缩比例
    if (oriWidth != 0 && oriHeight != 0 && width != 0 && height != 0) {
        // Integer division. For 1000×800 with a 200×200 target: scaleX 5, scaleY 4, scale (5+4)/2
        // = 4, so the decoded image is about 250×200.
        val scaleX = oriWidth / width
        val scaleY = oriHeight / height
        val scale = (scaleX + scaleY) / 2
        // The decoder rounds non-power-of-two values down and treats values of 1 or less as 1. An
        // image smaller than the target gives 0 and is decoded at full size.
        options.inSampleSize = scale
    }

    //再将图片加载到内存中去
    options.inJustDecodeBounds = false
    //生成指定选项的bitmap
    val bitmap = BitmapFactory.decodeFile(path,options)
    val out = ByteArrayOutputStream()
    // The quality of 80 trades size for fidelity. The whole JPEG is held in memory.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
    return out.toByteArray()
}




//从地址读取图片数据并解码, 读取失败时返回null
fun getLocalOrNetBitmap(url: String?): Bitmap? {
    var bitmap: Bitmap?
    try {
        val `in` = BufferedInputStream(URL(url).openStream(),
                1024)
        val out = ByteArrayOutputStream()
        val bufferedOut = BufferedOutputStream(out, 1024)
        // The source is copied in 1024-byte chunks through the buffer into the in-memory stream.
        copy(`in`, bufferedOut)
        // Without the flush, up to 1024 trailing bytes would stay in the buffer and be missing
        // from toByteArray.
        bufferedOut.flush()
        val data = out.toByteArray()
        // decodeByteArray returns null for data it cannot decode, so a readable but non-image
        // resource also yields null.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        return bitmap
    } catch (e: IOException) {
        e.printStackTrace()
        bitmap = null
    }

    return bitmap
}

@Throws(IOException::class)
private fun copy(`in`: InputStream, out: OutputStream) {
    val b = ByteArray(1024)
    var read = `in`.read(b)
    while( read != -1) {
        // Only the count actually read is written, because the last chunk is usually shorter than
        // the buffer.
        out.write(b, 0, read)
        read = `in`.read(b)
    }
}
