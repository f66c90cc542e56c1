/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves: a video
 * renderer is not rebuilt. This plays no picture; it keeps the playback state and a clock that
 * moves while "playing", which the app's play log and trial end read. Only the members the app
 * calls. The layout (getLayoutId) holds views with the ids start, progress, current, total,
 * layout_bottom and fullscreen. No decoder reads a media's length here: the duration is unknown (0).
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoViewBridge;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public abstract class StandardGSYVideoPlayer extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected View mStartButton;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ViewGroup mBottomContainer;
    protected ImageView mFullscreenButton;
    protected String mUrl = "";
    protected String mOriginUrl = "";
    protected String mTitle = "";
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mChangePosition;
    protected boolean mHadSeekTouch;
    protected boolean mHadPlay;
    protected long mCurrentPosition;
    protected VideoAllCallBack mVideoAllCallBack;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING) return;
            setProgressAndTime(0, 0, getCurrentPositionWhenPlaying(), (int) getDuration(), false);
            postDelayed(this, 1000);
        }
    };

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public int getSmallId() { return View.NO_ID; }

    private <T extends View> T byName(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        mStartButton = byName("start");
        mProgressBar = byName("progress");
        mCurrentTimeTextView = byName("current");
        mTotalTimeTextView = byName("total");
        mBottomContainer = byName("layout_bottom");
        mFullscreenButton = byName("fullscreen");
        if (mStartButton != null) mStartButton.setOnClickListener(v -> clickStartIcon());
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(this);
    }

    public GSYVideoViewBridge getGSYVideoManager() { return GSYVideoManager.instance(); }

    public ImageView getFullscreenButton() { return mFullscreenButton; }

    /**
     * Empty in this stub; the library sets the icon that the full-screen button shows while in
     * full screen.
     */
    public void setShrinkImageRes(int res) {
    }

    public void setEnlargeImageRes(int res) {
        if (mFullscreenButton != null) mFullscreenButton.setImageResource(res);
    }

    public void setReleaseWhenLossAudio(boolean release) {
    }

    public void setAutoFullWithSize(boolean auto) {
    }

    public void setPlayTag(String tag) {
    }

    /**
     * cacheWithPlay is ignored here and no media is opened; the library caches the media while it
     * plays when this is true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mOriginUrl = url;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public int getCurrentState() { return mCurrentState; }

    public int getPlayPosition() { return (int) mCurrentPosition; }

    public long getDuration() { return 0; }

    public boolean isCurrentMediaListener() { return true; }

    /**
     * A fixed false in this stub; the library reports whether this player is the full-screen one.
     */
    public boolean isIfCurrentIsFullscreen() { return false; }

    /**
     * This stub starts the clock at once; in the library the state stays preparing until the media
     * reports that it is ready.
     */
    public void startPlayLogic() {
        setStateAndUi(CURRENT_STATE_PREPAREING);
        GSYVideoManager.instance().releaseMediaPlayer();
        mHadPlay = true;
        GSYVideoManager.instance().seekTo(0);
        resumePlaying();
    }

    private void resumePlaying() {
        GSYVideoManager.instance().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        removeCallbacks(progressTick);
        post(progressTick);
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        GSYVideoManager.instance().pause();
        mCurrentPosition = getGSYVideoManager().getCurrentPosition();
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) resumePlaying();
    }

    public void release() {
        GSYVideoManager.instance().releaseMediaPlayer();
        removeCallbacks(progressTick);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_NORMAL) startPlayLogic();
        else if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
        else if (mCurrentState == CURRENT_STATE_PAUSE) onVideoResume(false);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state != CURRENT_STATE_PLAYING) removeCallbacks(progressTick);
        updateStartImage();
    }

    protected void updateStartImage() {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    protected void touchDoubleUp() { clickStartIcon(); }

    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
    }

    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        mChangePosition = true;
    }

    /**
     * Only the bar is set here; the current and total time views keep their text, whereas the
     * library writes both times into them.
     */
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        if (mProgressBar != null && !mHadSeekTouch) mProgressBar.setProgress(progress);
    }

    protected int getCurrentPositionWhenPlaying() {
        return (int) getGSYVideoManager().getCurrentPosition();
    }

    /**
     * Empty in this stub; the library asks before it plays over a mobile network.
     */
    protected void showWifiDialog() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { mHadSeekTouch = true; }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mHadPlay && getDuration() > 0) getGSYVideoManager().seekTo((long) seekBar.getProgress() * getDuration() / 100);
        mHadSeekTouch = false;
    }
}
