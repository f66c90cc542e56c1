/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves: a video
 * renderer is not rebuilt. This plays no picture; it keeps the playback state and a clock that
 * moves while "playing", which the app's play log and trial end read. Only the members the app
 * calls.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    private static boolean enabled;

    public static void enable() { enabled = true; }

    public static void printfLog(String text) { if (enabled) Log.d("GSYVideo", text); }

    public static void printfWarning(String text) { if (enabled) Log.w("GSYVideo", text); }
}
