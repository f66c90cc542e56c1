/*
 * Tracks which activity is in front by listening to the application's activity lifecycle once init
 * has registered it. The resumed activity becomes topActivity, and a destroyed one clears it.
 */
package site.cytelin.edu.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

import site.cytelin.edu.ui.dialogs.cancelLoadingDialog

object ActivityStack : Application.ActivityLifecycleCallbacks {

    var topActivity: Activity? = null
        private set

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Set on creation only while nothing is tracked, so the first activity is reachable before
        // it resumes.
        if (topActivity == null) {
            topActivity = activity
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Resuming a different activity cancels the loading dialog first.
        if (topActivity != activity) {
            cancelLoadingDialog()
        }
        topActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // A destroyed activity is no longer the top one.
        if (topActivity == activity) {
            topActivity = null
        }
    }
}
