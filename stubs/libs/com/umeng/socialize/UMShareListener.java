/*
 * Stand-in for Umeng's share service (com.umeng.socialize), which no registry here serves: a share
 * service is not rebuilt; this takes the share and reports it to the listener as done.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable throwable);

    void onCancel(SHARE_MEDIA platform);
}
