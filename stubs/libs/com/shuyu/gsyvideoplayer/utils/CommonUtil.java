/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves: a video
 * renderer is not rebuilt. This plays no picture; it keeps the playback state and a clock that
 * moves while "playing", which the app's play log and trial end read. Only the members the app
 * calls.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class CommonUtil {
    /** The activity behind a context, unwrapping context wrappers. */
    public static Activity scanForActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper) return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }
}
