/*
 * Plays one course video and enforces a five-minute trial. onCreate sets up the shared GSY player
 * manager, the top-bar rating and share actions and a three-tab pager, and loadData then fetches
 * the play detail for cid off the main thread, hands it to the view model and starts playback.
 * During playback the player calls playInterceptor and seekInterceptor, which use isTrialView to
 * stop guests and non-buyers at five minutes and to log one play for everyone else. The trial
 * dialog sets needRefresh before it leaves for login or purchase, so onResume fetches again on
 * return.
 */
package site.cytelin.edu.video

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.liulishuo.okdownload.kotlin.enqueue2
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.MagicIndicator
import site.cytelin.edu.AppContext
import site.cytelin.edu.R
import site.cytelin.edu.core.LoaderActivity
import site.cytelin.edu.extensions.bindStaticData
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.md5
import site.cytelin.edu.extensions.show
import site.cytelin.edu.services.api.vo.CoursePlayDetail
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.ui.dialogs.CourseShareDialog
import site.cytelin.edu.ui.dialogs.RatingDialog
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.utils.NetworkChange
import site.cytelin.edu.utils.StatusBarUtil
import site.cytelin.edu.utils.OnNetworkChangeListener
import site.cytelin.edu.utils.getSystemModel
import site.cytelin.edu.utils.getSystemVersion
import site.cytelin.edu.widgets.EduGsyVideoInterceptor
import site.cytelin.edu.widgets.EduGsyVideoPlayer

/**
 * Registered in onCreate as the player's interceptor and on every onStart as the listener of the
 * connectivity receiver.
 */
class CourseWatchActivity : LoaderActivity(false), EduGsyVideoInterceptor, OnNetworkChangeListener {
    /**
     * JvmField exposes a plain field that the Autowired injector can assign. It may be null, and
     * it is passed on unchanged to the detail request, the rating dialog, the chat tab and the
     * play log.
     */
    @JvmField
    @Autowired(name = "cid")
    var cid: String? = null

    @JvmField
    @Autowired(name = "tname")
    var tname: String? = null

    /**
     * loadData pushes each fetched detail in here through publishResponse.
     */
    internal val viewModel: CourseWatchViewModel by viewModels()

    /**
     * Null until loadData succeeds. The share action does nothing while it is null, and
     * isTrialView, the rating dialog and reportPlayEvent read it.
     */
    var detail: CoursePlayDetail? = null
    /**
     * Lazy, so the player view is looked up only on first use (the fullscreen button or a back
     * press), which comes after setContentView.
     */
    private val orientationUtils: OrientationUtils by lazy {
        val v = findViewById<EduGsyVideoPlayer>(R.id.videoPlayer)
        OrientationUtils(this, v).apply {
            setRotateWithSystem(true)
        }
    }

    /**
     * Created once, in the first onStart, and unregistered in onDestroy.
     */
    private lateinit var networkChange: NetworkChange

    private lateinit var  filter: IntentFilter

    /**
     * Set in onCreate before any action item exists, so the share dialog's non-null assertion
     * finds it. It is unregistered in onDestroy.
     */
    var api: IWXAPI? = null

    /**
     * Forwards every activity result to UMShareAPI so the social SDK receives the results of share
     * screens it launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI( this, "YOUR_WECHAT_APP_ID")
        api?.registerApp("YOUR_WECHAT_APP_ID")
        val gsyVideoManager = GSYVideoManager.instance()

        // These options go on the shared manager instance, so they apply to any player that uses
        // GSYVideoManager. They are set before setUp runs in loadData.
        val options = mutableListOf(
            VideoOptionModel(4, "seek-at-start", "startPosition"),
            VideoOptionModel(4, "reconnect", 5),
            VideoOptionModel(4, "enable-accurate-seek", 1)
        )

        gsyVideoManager.optionModelList = options

        // 8 * 1000 gives a timeout of 8000 ms.
        GSYVideoManager.instance().setTimeOut(8 * 1000, false)

        setContentView(R.layout.activity_video)

        // Both actions use the tag "share". The first opens the rating dialog and the second opens
        // the share dialog.
        topBarHelper.apply {
            addActionItem(R.drawable.icon_share2, R.drawable.icon_share02, "share") { _, _ ->
                if (UserContext.checkLogin(this@CourseWatchActivity)) {
                    toast("请登录后再进行评价")
                    return@addActionItem
                }

                // Both cid and the teacher id can still be null if the detail has not loaded.
                RatingDialog(cid, detail?.teacher?.teacherid).showNow(supportFragmentManager, "rating-dialog")
            }

            addActionItem(R.drawable.icon_share, R.drawable.icon_share01, "share") { _, _ ->
                // Until the course is loaded there is nothing to share.
                detail?.let { CourseShareDialog(it,api!!, findViewById<EduGsyVideoPlayer>(R.id.videoPlayer)).show(supportFragmentManager, Date().time.toString()) }
            }
        }

        // Fullscreen goes through orientationUtils, which rotates the screen;
        // onConfigurationChanged then applies the landscape layout.
        findViewById<EduGsyVideoPlayer>(R.id.videoPlayer).fullscreenButton.setOnClickListener {
            orientationUtils.resolveByClick()
        }
        // From here on the player consults playInterceptor and seekInterceptor.
        findViewById<EduGsyVideoPlayer>(R.id.videoPlayer).interceptPlay(this)
        // Keeps the top bar shown or hidden along with the player's controls.
        findViewById<EduGsyVideoPlayer>(R.id.videoPlayer).ctlVisibleStateChange = {
            topBarHelper.visible = it
        }

        // The titles passed to update decide the tab count and order. Position 0 is the detail
        // tab, 1 is the chat tab and any other position is the plan tab, so the three titles match
        // the three branches.
        findViewById<ViewPager2>(R.id.viewContentPager).bindStaticData<String>(
            findViewById<MagicIndicator>(R.id.viewContentTab),//要混合的tab
            supportFragmentManager,
            lifecycle,
            fragCreator = { position, _ ->
                when (position) {
                    0->{
                        CourseWatchDetailFragment()
                    }
                    1->{
                        // Only the chat tab receives cid and tname, as arguments.
                        val fragment = CourseWatchChatFragment()
                        val bundle = Bundle()
                        bundle.putString("cid",cid)
                        bundle.putString("tname",tname)
                        fragment.arguments = bundle
                        fragment
                    }
                    else->{
                        CourseWatchPlanFragment()
                    }
                }
            }
        ).update(listOf("课程简介", "问答","讲义"))

        requestData()
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered on the first onStart only, since onDestroy unregisters it
        // once.
        if (!::networkChange.isInitialized) {
            networkChange = NetworkChange()
            filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(networkChange, filter)
        }

        // Set on every onStart, including when the receiver already exists.
        networkChange.setOnNetworkChangeListener(this)
    }

    /**
     * Set only by the trial dialog's login or buy button, and consumed once in onResume.
     */
    private var  needRefresh: Boolean = false

    override fun onResume() {
        super.onResume()
        if(needRefresh){
            requestData()
            // Cleared right after the refetch, so later resumes do nothing until the dialog sets
            // it again.
            needRefresh = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with onRestart. The first start is not covered there, because onRestart runs only
        // after onStop; the first playback comes from loadData.
        findViewById<EduGsyVideoPlayer>(R.id.videoPlayer).pauseOrRelease()
    }

    override fun onRestart() {
        super.onRestart()
        findViewById<EduGsyVideoPlayer>(R.id.videoPlayer).startOrResume()
    }

    /**
     * Rotation is handled in place. The player root's constraints are swapped between the two
     * layouts, and super runs only after the new constraints are applied.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {

        val set = ConstraintSet()
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The view id is switched between small_id and full_id so each ConstraintSet cloned
            // below finds the view under the id its layout uses. A view already under the wanted
            // id, as after a change that kept the orientation, is left as it is.
            findViewById<View>(R.id.small_id)?.id = R.id.full_id
            // The action line is hidden in landscape and shown again in portrait.
            findViewById<View>(com.netcoclass.edu.R.id.action_line).gone()

            set.clone(this, R.layout.activity_video_land)

            topBarHelper.applyDarkMode()

            fullScreen(true)
        } else {
            findViewById<View>(R.id.full_id)?.id = R.id.small_id
            findViewById<View>(com.netcoclass.edu.R.id.action_line).show()

            set.clone(this, R.layout.activity_video)
            topBarHelper.applyLightMode()
            fullScreen(false)
        }

        // The clone copied constraints from the chosen layout file, and they are now applied to
        // the current player root.
        set.applyTo(findViewById(R.id.videoPlayerRoot))
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Leaving fullscreen also sets the status bar text colour again from isDarkStatusText.
     */
    private fun fullScreen(full: Boolean) {
        if (full) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            StatusBarUtil.setLightStatusBar(window, isDarkStatusText())
        }
    }

    override fun onBackPressed() {
        // When the player is in window fullscreen, backFromWindowFull leaves it and returns true.
        // The orientation then goes back to portrait and the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            orientationUtils.backToProtVideo()
            return
        }
        super.onBackPressed()
    }


    /**
     * There are three outcomes. If the request throws, an error is shown; if the response carries
     * no data, the empty state is shown; otherwise the content is shown. The reason argument is
     * not used.
     */
    override fun loadData(reason: Int) {
        launch(Dispatchers.Main) {
            showLoading()

            val data = withContext(Dispatchers.IO) {
                // runCatching turns any exception from the request into a null result.
                runCatching {
                    getApiService().eduServer().detailCoursePlay(
                        UserContext.userName,
                        UserContext.userToken,
                        cid
                    )
                }.getOrNull()
            }
            if (data == null) {
                showError("网络异常")
                return@launch
            }

            val playDetail = data.data
            if (playDetail == null) {
                showEmpty("没有数据")
                return@launch
            }

            // The dialog can't be cancelled. Its buttons either leave for login or purchase,
            // setting needRefresh, or finish the activity. Playback setup below still runs while
            // it is open.
            if(playDetail.hasTryIt()){

                handleTryOver()
            }

            detail = playDetail
            viewModel.publishResponse(data = playDetail)
            // A null or empty playurl skips playback, but the content is still shown.
            playDetail.playurl?.let {
                if (it.isNotEmpty()) {
                    findViewById<EduGsyVideoPlayer>(R.id.videoPlayer).apply {
                        setReleaseWhenLossAudio(false)
                        setAutoFullWithSize(true)

                        // The tag is the raw url, while setUp gets the url converted by toRealUrl.
                        setPlayTag(it)
                        setUp(it.toRealUrl(), false, "")
                        startPlayLogic()

                        reportPlayEvent()
                    }
                }
            }

            showContent()
        }
    }
    //自定义VideoMap
    fun reportPlayEvent() {
        // Guests are reported with an empty user name.
        val countUserName = if (!UserContext.hasLogin()) "" else UserContext.userName

        val data = this.detail
        // This duration, read at call time, is what gets sent under the video_starttime key.
        val videoTime =findViewById<EduGsyVideoPlayer>(R.id.videoPlayer).duration

        val map = mutableMapOf<String, Any?>(
            "video_name" to data?.name,
            "video_starttime" to videoTime,
            "video_courseid" to data?.id,
            "count_username" to countUserName,
            "phone_ids" to "${getSystemModel()}: v${getSystemVersion()}"
        )
        MobclickAgent.onEventObject(this, "video_player", map)
    }

    //NetChange
    override fun onChange(state: Int) {
        networkState = state
        findViewById<EduGsyVideoPlayer>(R.id.videoPlayer).showWifiDialogUnlessWifi(state)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Errors from player teardown are swallowed, so the receiver and the WeChat API are still
        // unregistered afterwards.
        try{
            GSYVideoManager.instance().stop()
            GSYVideoManager.instance().releaseMediaPlayer()
            GSYVideoManager.releaseAllVideos()
        }catch(e:Throwable){}
        unregisterReceiver(networkChange)


        api?.unregisterApp()


    }


    ///Download
    private fun downloadWithVideo(data: CoursePlayDetail?) {
        data?.let { param ->
            val task = com.liulishuo.okdownload.DownloadTask.Builder(
                param.playurl ?: "",
                AppContext.context.filesDir.absolutePath,
                (param.playurl ?: "").md5()
            ).setWifiRequired(false)
                .setPassIfAlreadyCompleted(true)
                .setAutoCallbackToUIThread(true)
                .build()

            task.enqueue2(
                onTaskStart = { _ ->
                    toast("开始下载")
                },
                onTaskEnd = { _, cause, realCause ->
                    when {
                        cause === com.liulishuo.okdownload.core.cause.EndCause.SAME_TASK_BUSY -> {
                            toast("下载任务已经存在")
                        }
                        cause === com.liulishuo.okdownload.core.cause.EndCause.COMPLETED -> {
                            toast("下载完成")
                        }
                        else -> {
                            toast("下载失败")
                        }
                    }
                }
            )
        }
    }

    private var networkState : Int? = 1

    /**
     * isOver picks the message: true when playback reached the limit, false when loadData found
     * the trial already used. Guests are sent to login and logged-in users to the buy list with
     * cid. Both routes set needRefresh, and cancel closes the activity.
     */
    private fun handleTryOver(isOver:Boolean = false){
        if (!UserContext.hasLogin()) {
            AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(if(isOver) "试播结束,请登录后查看更多精彩" else "课程已经试播过了,请登录后查看更多精彩")
                .setNegativeButton("登录帐户") { _, _ ->
                    ARouter.getInstance().build("/open/user/new/login").navigation(this)

                    needRefresh = true
                }
                .setPositiveButton("取消") { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .setCancelable(false)
                .create()
                .show()
        } else {
            AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(if(isOver) "试播结束,请购买课程后继续" else "课程已经试播过了,请购买课程后继续")
                .setNegativeButton("立即购买") { _, _ ->
                    ARouter.getInstance().build("/login/buy/list")
                        .withString("cid", cid)
                        .navigation(this)

                    needRefresh = true
                }.setPositiveButton("取消") { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Returns false only for a logged-in user whose buystate is not 3. A guest is always in trial,
     * and so is a logged-in user with buystate 3. If detail is still null, a logged-in user is not
     * in trial, because null != 3.
     */
    private fun isTrialView() : Boolean{
        if (UserContext.hasLogin() && detail?.buystate != 3)
            return  false
        //没有登录
        //已经登录并且没有试播或者试播结束
        return  true
    }

    /**
     * getAndSet(false) returns true only once, so the play log below is sent at most once per
     * activity instance.
     */
    private val atomicFlag = AtomicBoolean(true)

    /**
     * Called during playback with the current position; returning true stops playback. While
     * isTrialView() holds, seeking is disabled and playback is blocked once position reaches 5
     * minutes (300000 ms).
     */
    override fun playInterceptor(position: Long, playing:Boolean, progressBar: SeekBar): Boolean {
        //试播限制拖动进度条
        if(isTrialView()){
            // Disables dragging on the progress bar for trial viewers; seekInterceptor blocks
            // seeking as well.
            progressBar.isEnabled = false

            if(isTrialView()&& position >= TimeUnit.MINUTES.toMillis(5)) {
                // The dialog opens only while playing. Callbacks that arrive while paused past the
                // limit still return true without opening it.
                if(playing){
                    handleTryOver(isOver = true)
                }
                return  true
            }
        }else{
            progressBar.isEnabled = true
            // Example: at position 300000 with the flag still true, the log is sent and the flag
            // becomes false, so a later tick at 300500 skips the log.
            if (position >= TimeUnit.MINUTES.toMillis(5) && atomicFlag.getAndSet(false)) {
                // The Deferred is never awaited. The request runs on IO while the interceptor
                // returns false at once.
                async(Dispatchers.IO) {
                    getApiService().eduServer().coursePlayLog(
                        UserContext.userName,
                        UserContext.userToken,
                        cid, detail?.teacher?.teacherid
                    )
                }
            }

            return false
        }

        return false
    }

    override fun seekInterceptor(seekBar: SeekBar): Boolean {
        // Blocks seeking under exactly the same trial rule that playInterceptor uses.
        return  isTrialView()
    }
}
