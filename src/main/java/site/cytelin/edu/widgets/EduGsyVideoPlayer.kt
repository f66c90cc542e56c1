/*
 * Extends the stock video player with a second start button, seek controls that show only when the
 * duration is known, and gesture and seek limits for .m3u8 or length-unknown media. A host can set
 * an EduGsyVideoInterceptor; needInterceptPlay asks it before a start click, a switch to the
 * playing state and each progress update, and pauses playback when it answers true. Changes to the
 * bottom controls or to the view size are reported through ctlVisibleStateChange, which tells the
 * host whether the controls are shown. The class also adds a mobile-network dialog and
 * pause-or-release and start-or-resume helpers keyed on the current state.
 */
package site.cytelin.edu.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog

import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import site.cytelin.edu.R
import site.cytelin.edu.extensions.hide
import site.cytelin.edu.extensions.show

class EduGsyVideoPlayer(context: Context, attrs: AttributeSet) :
    StandardGSYVideoPlayer(context, attrs) {
    /**
     * Receives a View visibility constant: VISIBLE outside fullscreen, otherwise the bottom
     * container's visibility; the default does nothing.
     */
    var ctlVisibleStateChange: (visibility: Int) -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.edu_video_player
    }

    override fun getSmallId(): Int {
        return com.netcoclass.edu.R.id.videoPlayer
    }
    init {
        setShrinkImageRes(R.drawable.icon_small)
        setEnlargeImageRes(R.drawable.icon_small2)
        Debuger.enable()
    }

    override fun init(context: Context?) {
        super.init(context)
        // Clicks on start1 are forwarded to mStartButton, so both buttons share its handling; the
        // lookup comes after super.init so the layout's views exist.
        findViewById<ImageView>(R.id.start1).setOnClickListener {
            mStartButton?.callOnClick()
        }
    }


    override fun clickStartIcon() {
        if (needInterceptPlay()) return
        super.clickStartIcon()
    }



    override fun setStateAndUi(state: Int) {
        if (state == CURRENT_STATE_PLAYING){
            // A duration below 1 means the length is unknown, so seeking is hidden and disabled;
            // otherwise every control is shown again.
            if (duration < 1) {
                mProgressBar.hide()
                mCurrentTimeTextView.hide()
                mTotalTimeTextView.hide()
                findViewById<ImageView>(R.id.play_prev).hide()
                findViewById<ImageView>(R.id.play_next).hide()
                mProgressBar.isEnabled = false
            }else {
                findViewById<ImageView>(R.id.play_prev).show()
                findViewById<ImageView>(R.id.play_next).show()
                mProgressBar.show()
                mCurrentTimeTextView.show()
                mTotalTimeTextView.show()
                mProgressBar.isEnabled = true
            }
            // When intercepted, super.setStateAndUi is skipped, so the base state change for
            // playing is not applied.
            if (needInterceptPlay()) return
        }
        super.setStateAndUi(state)
    }

    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                // For .m3u8 URLs both start buttons are hidden while playing, so they cannot be
                // tapped to pause.
                if (mUrl.contains(".m3u8")) {
                    imageView.visibility = GONE
                    findViewById<ImageView>(R.id.start1).visibility = GONE
                }else {
                    imageView.setImageResource(R.drawable.icon_play)
                    findViewById<ImageView>(R.id.start1).setImageResource(R.drawable.icon_play)
                }
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.icon_play2)
                findViewById<ImageView>(R.id.start1).setImageResource(R.drawable.icon_play2)
            } else {
                imageView.setImageResource(R.drawable.icon_play2)
                findViewById<ImageView>(R.id.start1).setImageResource(R.drawable.icon_play2)
            }
        }
    }



    override fun setViewShowState(view: View?, visibility: Int) {
        super.setViewShowState(view, visibility)
        // Only changes to the bottom container affect what the host is told.
        if (view == mBottomContainer) {
            updateControlViewVisibleState()
        }
    }

    override fun touchDoubleUp() {
        // Double tap is ignored for .m3u8 URLs.
        if(mUrl.contains(".m3u8")) {
            return
        }
        super.touchDoubleUp()
    }

    override fun showProgressDialog(
        deltaX: Float,
        seekTime: String?,
        seekTimePosition: Int,
        totalTime: String?,
        totalTimeDuration: Int
    ) {
        // The seek preview appears only when media is loaded and still active and the duration is
        // at least 1.
        if(mCurrentState != CURRENT_STATE_ERROR && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_PREPAREING) {
            if(duration >= 1) {
                super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)
            }
        }
    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        // Cleared after super so a drag on the surface is never treated as a position change.
        mChangePosition = false
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Only completes a drag that this view began.
        if (!mHadSeekTouch) {
            return
        }

        if (mVideoAllCallBack != null && isCurrentMediaListener) {
            if (isIfCurrentIsFullscreen) {
                Debuger.printfLog("onClickSeekbarFullscreen")
                mVideoAllCallBack.onClickSeekbarFullscreen(mOriginUrl, mTitle, this)
            } else {
                Debuger.printfLog("onClickSeekbar")
                mVideoAllCallBack.onClickSeekbar(mOriginUrl, mTitle, this)
            }
        }

        if (gsyVideoManager != null && mHadPlay && duration > 0) {
            try {
                // The progress is a percentage of the duration: progress 50 with duration 120000
                // seeks to 60000.
                val time = seekBar!!.progress * duration / 100
                gsyVideoManager.seekTo(time)
            } catch (e: Exception) {
                Debuger.printfWarning(e.toString())
            }
        }
        // Reset so a later stop without a new touch does nothing.
        mHadSeekTouch = false
    }

    override fun setProgressAndTime(progress: Int, secProgress: Int, currentTime: Int, totalTime: Int, forceChange: Boolean) {
        if (needInterceptPlay()) return
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime, forceChange)
    }

    /**
     * Null means playback is never intercepted, since the check compares the answer with true.
     */
    private var interceptor: EduGsyVideoInterceptor? = null
    fun interceptPlay(interceptor: EduGsyVideoInterceptor?) {
        this.interceptor = interceptor
    }

    private fun needInterceptPlay(): Boolean {
        // A true answer pauses the shared manager and updates this view's UI; callers then return
        // early and skip their base behaviour.
        if (interceptor?.playInterceptor(gsyVideoManager.currentPosition,gsyVideoManager.isPlaying, mProgressBar) == true) {
            GSYVideoManager.instance().pause()
            onVideoPause()
            return true
        }
        return false
    }

    override fun getCurrentPositionWhenPlaying(): Int {
        // With no known length the position reads as 0 and position changes are switched off.
        if(duration < 1) {
            mChangePosition = false
            return 0
        }
        var position = 0
        if (mCurrentState != CURRENT_STATE_ERROR) {
            position = try {
                gsyVideoManager.currentPosition.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }
        }
        // Falls back to the cached position when the manager reports 0, e.g. 0 with
        // mCurrentPosition 4500 returns 4500.
        return if (position == 0 && mCurrentPosition > 0) mCurrentPosition.toInt() else position
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateControlViewVisibleState()
    }
    
    private fun inFullState() : Boolean {
        // Fullscreen is detected by finding the GSY fullscreen view under the activity's content
        // root.
        return CommonUtil.scanForActivity(context).findViewById<ViewGroup>(android.R.id.content)
            .findViewById<View>(GSYVideoManager.FULLSCREEN_ID) != null
    }

    private fun updateControlViewVisibleState() {
        if(!inFullState()) {
            ctlVisibleStateChange(View.VISIBLE)
        }else {
            ctlVisibleStateChange(mBottomContainer.visibility)
        }
    }

    /**
     * 显示移动网络提示
     */
    override fun showWifiDialog() {
        // The dialog cannot be cancelled, so the user must choose to continue or stop.
        val builder = AlertDialog.Builder(context)
        builder.setMessage("您当前处于移动网络使用中,是否继续播放？")
        builder.setCancelable(false)
        builder.setPositiveButton("继续播放") { dialog, _ ->
            dialog?.dismiss()
            //接着播放
            if (playPosition == 0) {
                // With no saved position playback starts fresh; otherwise it resumes where it
                // paused.
                startPlayLogic()
            } else {
                onVideoResume(false)
            }
        }
        // Stopping always finishes the hosting Activity, pausing first when a position is saved;
        // context must be an Activity.
        builder.setNegativeButton("停止播放") { dialog, _ ->
            dialog?.dismiss()
            //接着停止
            if (playPosition == 0) {
                (context as Activity).finish()
            } else {
                onVideoPause()
                (context as Activity).finish()
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    fun pauseOrRelease() {
        // Unstarted or preparing players are released, playing ones paused; any other state is
        // left unchanged.
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_PREPAREING) {
            release()
        } else if (currentState == CURRENT_STATE_PLAYING) {
            onVideoPause()
        }
    }

    fun startOrResume() {
        // Unstarted or preparing players start, paused ones resume; playing or other states are
        // left alone.
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_PREPAREING) {
            startPlayLogic()
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false)
        }
    }

    // state 为 1 时不弹出移动网络提示
    fun showWifiDialogUnlessWifi(state: Int) {

        if (state == 1) {
            return
        }

        showWifiDialog()
    }
}
