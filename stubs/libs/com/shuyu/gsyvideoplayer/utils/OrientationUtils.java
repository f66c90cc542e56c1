/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves: a video
 * renderer is not rebuilt. This plays no picture; it keeps the playback state and a clock that
 * moves while "playing", which the app's play log and trial end read. Only the members the app
 * calls.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.view.View;

/** The app turns the screen for full-screen play through this; the stand-in turns nothing. */
public class OrientationUtils {
    public OrientationUtils(Activity activity, View player) {
    }

    public void setRotateWithSystem(boolean rotate) {
    }

    public void resolveByClick() {
    }

    public int backToProtVideo() { return 0; }
}
