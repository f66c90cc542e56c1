package site.cytelin.edu.backlayout

import android.app.Activity

object SwipeBackUtils {
    /**
     * Lets the screen below show through while this one slides away.
     */
    fun convertActivityToTranslucent(activity: Activity) {
        // Activity.setTranslucent is public only from API 30. Older versions stay opaque.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            activity.setTranslucent(true)
        }
    }
}
