/*
 * Shows a share dialog for a course and sends the course link to WeChat chat, WeChat timeline or
 * Weibo. Checking a radio option dismisses the dialog and picks a path. The WeChat path stores the
 * scene and a page message, then starts a thread running networkTask. That task loads the teacher
 * picture and posts it to the main-looper handler, which attaches it as the thumbnail and sends
 * the request through IWXAPI. The Weibo path shares through Umeng's ShareAction and pauses the
 * video player while sharing.
 */
package site.cytelin.edu.ui.dialogs

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.CoursePlayDetail
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.getLocalOrNetBitmap
import site.cytelin.edu.widgets.EduGsyVideoPlayer

/**
 * 课程分享弹窗
 */
class CourseShareDialog(
    private var course: CoursePlayDetail,private var api: IWXAPI,private val videoPlayer: EduGsyVideoPlayer
) : BaseOtherDialog(), RadioGroup.OnCheckedChangeListener {

    /**
     * Built by shareToWeChat and read later by the handler, so it holds the message of the most recent
     * share tap.
     */
    private var mediaMessage: WXMediaMessage? = null
    /**
     * Read by the handler: 0 sends to a WeChat chat, and any other value sends to the timeline.
     */
    private var scene: Int? = 0

    /**
     * Runs on the main looper, so the request is sent on the main thread after the background
     * load. Only messages whose what is 100 are handled.
     */
    var handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 100) {
                val obj = msg.obj
                mediaMessage?.setThumbImage(obj as Bitmap?)
                val req = SendMessageToWX.Req()
                // The current time in milliseconds, as a string, serves as the transaction id of
                // each request.
                req.transaction = System.currentTimeMillis().toString()
                req.message = mediaMessage
                // For example, shareToWeChat(0) gives WXSceneSession and shareToWeChat(1) gives
                // WXSceneTimeline.
                if (scene == 0) req.scene =
                    SendMessageToWX.Req.WXSceneSession
                else req.scene = SendMessageToWX.Req.WXSceneTimeline
                api.sendReq(req)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_share_class,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(this)

        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_cancels).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The dialog is dismissed before the share starts, whichever of the three options is checked.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when(checkedId){
            R.id.wechat_btn->{
                dismiss()
                shareToWeChat(0)
            }
            R.id.wechat_cirle_btn->{
                dismiss()
                shareToWeChat(1)
            }
            R.id.webo_btn->{
                dismiss()
                shareToPlatform(SHARE_MEDIA.SINA)
            }
        }
    }

    // Loads the teacher picture off the main thread and hands it to the handler as the share thumbnail
    var networkTask: Runnable = object : Runnable {
        override fun run() {
            Thread.sleep(100)
            val message = Message()
            message.what = 100
            // If the course has no teacher or picture, the let is skipped and null is passed as
            // the location.
            message.obj = getLocalOrNetBitmap(course.teacher?.pic?.let { toRealUrl(it) })
            // The handler reads mediaMessage when this message arrives, so it uses the message
            // from the most recent share tap.
            handler.sendMessage(message)
        }
    }

    private fun shareToPlatform(share_media: SHARE_MEDIA){
        val web= UMWeb(course.shareurl)
        web.title = course.name
        web.description = course.depict
        // The context is cast to Activity, which the Umeng image and share calls take.
        web.setThumb(UMImage(context as Activity,course.teacher?.pic?.let { toRealUrl(it) }))
        ShareAction(context as Activity).withMedia(web).setPlatform(share_media)
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA?) {
                        // Playback pauses when the share starts and resumes in onResult or
                        // onCancel.
                        videoPlayer.pauseOrRelease()
                    }

                    override fun onResult(share_media: SHARE_MEDIA?) {
                        share_media?.let {
                            when(it){
                                // Only a Weibo result shows a success toast, and playback resumes
                                // for every result.
                                SHARE_MEDIA.SINA-> toast("微博分享成功")
                                else -> {
                                }
                            }
                        }
                        videoPlayer.startOrResume()
                    }

                    override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                    }

                    override fun onCancel(share_media: SHARE_MEDIA?) {
                        videoPlayer.startOrResume()
                    }
                }).share()
    }

    private fun shareToWeChat(scene: Int) {
        // The scene is stored for the handler, because the request is sent after the thumbnail
        // loads.
        this.scene = scene
        val webpage = WXWebpageObject()
        webpage.webpageUrl = course.shareurl
        mediaMessage = WXMediaMessage(webpage)
        mediaMessage!!.title = course.name
        mediaMessage!!.description = course.depict
        // The thumbnail is loaded on a new thread, and the handler finishes the send.
        Thread(networkTask).start()
    }
}
