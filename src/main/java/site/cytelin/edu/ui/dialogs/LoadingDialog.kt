package site.cytelin.edu.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import site.cytelin.edu.R

/**
 * A spinner over the screen while a request runs.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.AppDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        // Back cannot close it, so whoever shows it must dismiss it.
        setCancelable(false)
    }
}
