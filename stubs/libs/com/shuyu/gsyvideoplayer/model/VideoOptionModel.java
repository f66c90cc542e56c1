/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves: a video
 * renderer is not rebuilt. This plays no picture; it keeps the playback state and a clock that
 * moves while "playing", which the app's play log and trial end read. Only the members the app
 * calls.
 */
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    /**
     * The arguments are dropped here; the library keeps them.
     */
    public VideoOptionModel(int category, String name, Object value) {
    }
}
