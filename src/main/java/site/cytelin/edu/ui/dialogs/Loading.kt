/*
 * Keeps one app-wide loading dialog and wraps work so the dialog shows while that work runs.
 * Showing, and cancelling when not direct, are posted to the main dispatcher through GlobalScope.
 * The dialog on screen is held in a soft reference, so each new show first dismisses the earlier
 * one. runLoading, runLoadingSuspend and runIO each pair a show with a cancel in a finally block,
 * so the dialog is dismissed whether the block returns or throws.
 */
package site.cytelin.edu.ui.dialogs

import android.content.Context
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.core.ActivityStack

/**
 * 当前显示的 loading dialog
 */
var preLoadingDialog: SoftReference<LoadingDialog>? = null

/**
 * 显示 loading dialog
 */
fun showLoadingDialog(context : Context) {
    GlobalScope.launch(Dispatchers.Main) {
        // This coroutine already runs on Main, so the earlier dialog is dismissed directly before
        // the new one is shown, and only one dialog stays tracked.
        cancelLoadingDialog(direct = true)
        val loadingDialog = LoadingDialog(context)
        loadingDialog.show()
        preLoadingDialog = SoftReference(loadingDialog)
    }
}

fun showLoadingDialog() {
    // Does nothing when no activity is on top.
    ActivityStack.topActivity?.also {
        showLoadingDialog(it)
    }
}


/**
 *  取消 loading dialog
 */
fun cancelLoadingDialog(direct : Boolean = false) {
    if (direct) {
        // If the soft reference was already cleared, nothing is dismissed and the field keeps the
        // empty reference.
        preLoadingDialog?.get()?.also {
            it.dismiss()
            preLoadingDialog = null
        }
    } else {
        GlobalScope.launch(Dispatchers.Main) {
            preLoadingDialog?.get()?.also {
                it.dismiss()
                preLoadingDialog = null
            }
        }
    }
}

/**
 * 运行任务并展示 loading dialog
 */
inline fun <R> runLoading(enabled : Boolean = true, block: () -> R) : R {
    try {
        if (enabled) showLoadingDialog()
        return block()
    } finally {
        if (enabled) {
            cancelLoadingDialog()
        }
    }
}

suspend inline fun <R> runLoadingSuspend(enabled: Boolean = true, crossinline block: suspend () -> R): R {
    return withContext(Dispatchers.Main) {
        try {
            if (enabled) showLoadingDialog()
            block()
        } finally {
            if (enabled) {
                cancelLoadingDialog()
            }
        }
    }
}

/**
 * 运行仅支持 IO 线程的任务
 * [loading] 展示loading
 * [block] 函数任务
 */
suspend inline fun <R> runIO(loading: Boolean = true, crossinline  block : suspend () -> R) : StateResult<R> {
    return try {
        if (loading) showLoadingDialog()
        withContext(Dispatchers.IO) {
            StateResult(block(), null)
        }
    } catch (e : Throwable) {
        // Any Throwable from block becomes an error result instead of propagating to the caller.
        StateResult(null, e)
    } finally {
        if (loading) {
            cancelLoadingDialog(direct = true)
        }
    }
}
