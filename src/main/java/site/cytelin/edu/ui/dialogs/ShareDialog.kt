/*
 * Offers sharing a teacher's page either to Weibo through the share library or to WeChat through
 * the IWXAPI passed in, chosen from a radio group. A Weibo pick builds a web link with the
 * teacher's name, description and picture, then shares it directly. A WeChat pick builds the
 * message and records the scene, then starts a thread that loads the teacher's picture. That
 * thread posts the picture to a main-looper handler, which sets it as the thumbnail and sends the
 * request. Each handled choice dismisses the dialog before sharing starts.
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
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.getLocalOrNetBitmap

class ShareDialog(
    private var teacher: TeacherModel,
    private var api: IWXAPI
) : BaseOtherDialog(), RadioGroup.OnCheckedChangeListener {
    private var mediaMessage: WXMediaMessage? = null
    /**
     * A value of 0 selects a chat session; null or any other value selects the Timeline in
     * handleMessage.
     */
    private var scene: Int? = 0

    /**
     * Bound to the main looper, so handleMessage and api.sendReq run on the main thread even
     * though networkTask runs elsewhere. Only what = 100 is acted on.
     */
    var handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 100) {
                val bitmap = msg.obj
                // mediaMessage is null until shareToWeChat has built it; in that case the request still goes out
                // with a null message.
                if (mediaMessage != null) {
                    // A null bitmap from the worker passes through as null, since the cast is to a
                    // nullable type.
                    mediaMessage!!.setThumbImage(bitmap as Bitmap?)
                }
                val req = SendMessageToWX.Req()
                // The current time in milliseconds serves as the transaction string.
                req.transaction = System.currentTimeMillis().toString()
                req.message = mediaMessage
                if (scene == null || scene != 0) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession
                }
                api.sendReq(req)
            }
        }
    }
    /**
     * Runs on a worker thread because getLocalOrNetBitmap may fetch from the network. The result,
     * which may be null, is posted back with what = 100.
     */
    var networkTask: Runnable = Runnable {
        Thread.sleep(100)
        val message = Message()
        message.what = 100
        val picUrl = teacher.pic?.toRealUrl()
        message.obj = getLocalOrNetBitmap(picUrl)
        handler.sendMessage(message)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share_class, container, false)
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
     * Each branch dismisses first and then shares; any checked id other than the three buttons
     * does nothing.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.webo_btn -> {
                dismiss()
                shareToPlatform(SHARE_MEDIA.SINA)
            }
            R.id.wechat_btn -> {
                dismiss()
                shareToWeChat(0)
            }
            R.id.wechat_cirle_btn -> {
                dismiss()
                shareToWeChat(1)
            }
        }
    }

    /**
     * context is cast to Activity here and below, so this needs the dialog to be attached to an
     * Activity host.
     */
    private fun shareToPlatform(share_media: SHARE_MEDIA?) {
        val umWeb = UMWeb(teacher.shareurl)
        umWeb.setTitle(teacher.truename)
        umWeb.setDescription(teacher.depict)
        val picUrl = teacher.pic?.toRealUrl()
        umWeb.setThumb(UMImage(context as Activity, picUrl))

        ShareAction(context as Activity).withMedia(umWeb).setPlatform(share_media)
            .setCallback(object : UMShareListener {
                // Only a Weibo result shows a toast; errors, cancels and starts are ignored.
                override fun onResult(share_media: SHARE_MEDIA?) {
                    if (share_media == SHARE_MEDIA.SINA) {
                        toast("微博分享成功")
                    }
                }

                override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {}
                override fun onCancel(share_media: SHARE_MEDIA?) {}
                override fun onStart(share_media: SHARE_MEDIA?) {}
            })
            .share()
    }

    private fun shareToWeChat(scene: Int) {
        // scene must be set before the thread starts, because handleMessage reads it to pick the
        // scene: 0 for session, 1 for Timeline.
        this.scene = scene
        val webpage = WXWebpageObject()
        webpage.webpageUrl = teacher.shareurl
        // mediaMessage is replaced on each call, so the handler attaches the thumbnail to the
        // latest message.
        mediaMessage = WXMediaMessage(webpage)
        mediaMessage!!.title = teacher.truename
        mediaMessage!!.description = teacher.depict
        // Each call starts a new thread, and the message and scene it sends are read from the
        // fields when the handler runs.
        Thread(networkTask).start()
    }

}
