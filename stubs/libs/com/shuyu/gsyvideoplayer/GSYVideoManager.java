/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves: a video
 * renderer is not rebuilt. This plays no picture; it keeps the playback state and a clock that
 * moves while "playing", which the app's play log and trial end read. Only the members the app
 * calls.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.os.SystemClock;
import java.util.List;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

public class GSYVideoManager implements GSYVideoViewBridge {
    /** The id of the full-screen player's view. */
    public static final int FULLSCREEN_ID = 0x7f7f0001;
    private static GSYVideoManager instance;

    private long position;
    private long startedAt = -1;
    private List<VideoOptionModel> optionModelList;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) instance = new GSYVideoManager();
        return instance;
    }

    /** Leaves full screen if the player is in it; this stand-in never is. */
    public static boolean backFromWindowFull(Context context) { return false; }

    public static void releaseAllVideos() { instance().releaseMediaPlayer(); }

    public void setOptionModelList(List<VideoOptionModel> options) { optionModelList = options; }

    public List<VideoOptionModel> getOptionModelList() { return optionModelList; }

    public void setTimeOut(int timeOut, boolean needMute) {
    }

    /** Runs the clock from the current position; the player calls it when it plays. */
    public void start() { if (startedAt < 0) startedAt = SystemClock.uptimeMillis(); }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
    }

    public void stop() { pause(); }

    public void releaseMediaPlayer() {
        startedAt = -1;
        position = 0;
    }

    @Override
    public long getCurrentPosition() {
        return position + (startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public boolean isPlaying() { return startedAt >= 0; }

    @Override
    public void seekTo(long time) {
        position = time;
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
    }
}
