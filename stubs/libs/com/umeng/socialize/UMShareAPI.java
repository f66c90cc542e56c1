/*
 * Stand-in for Umeng's share service (com.umeng.socialize), which no registry here serves: a share
 * service is not rebuilt, this only lets the app's code run. One instance per process.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Results of a share screen come back here; this stand-in opens none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
