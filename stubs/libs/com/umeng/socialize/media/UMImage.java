/*
 * Stand-in for Umeng's share service (com.umeng.socialize), which no registry here serves: a share
 * service is not rebuilt; this takes the share and reports it to the listener as done.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) { this.url = url; }

    public String toUrl() { return url; }
}
