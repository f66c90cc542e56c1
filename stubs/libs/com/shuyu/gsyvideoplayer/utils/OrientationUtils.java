/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves: a video
 * renderer is not rebuilt. This plays no picture; it keeps the playback state and a clock that
 * moves while "playing", so that play, pause, seek, progress and full screen run through the app's
 * player code. Only the members the app calls.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/** Turns the screen for full-screen play and back. */
public class OrientationUtils {
    private final Activity activity;
    private boolean landscape;

    public OrientationUtils(Activity activity, View player) { this.activity = activity; }

    public void setRotateWithSystem(boolean rotate) {
    }

    public void resolveByClick() {
        landscape = !landscape;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public int backToProtVideo() {
        if (landscape) resolveByClick();
        return 0;
    }
}
