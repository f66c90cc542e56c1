/*
 * Stand-in for Umeng's share service (com.umeng.socialize), which no registry here serves: a share
 * service is not rebuilt; this takes the share and reports it to the listener as done.
 */
package com.umeng.socialize;

import android.app.Activity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb media) { this.media = media; return this; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    /** Without a platform or a page to share, the share is cancelled. */
    public void share() {
        if (callback == null) return;
        callback.onStart(platform);
        if (platform == null || media == null || media.toUrl() == null) callback.onCancel(platform);
        else callback.onResult(platform);
    }
}
