package site.cytelin.edu.ui.dialogs

import android.view.Gravity
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import site.cytelin.edu.R

/**
 * The app's dialogs: no title, a transparent window around the dialog's own layout, and a
 * main-thread scope that ends with the dialog. A dialog can span the whole width
 * ([fullWidth]) and sit on the bottom edge ([atBottom]).
 */
open class BaseDialog(private val fullWidth: Boolean = false, private val atBottom: Boolean = false) :
    DialogFragment(), CoroutineScope by MainScope() {

    /**
     * setStyle only takes effect before the dialog is built, and onCreate runs before
     * onCreateDialog.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppDialog)
    }

    /**
     * The window exists only once the dialog is built, so size and gravity are applied here rather
     * than in onCreate.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            if (fullWidth) setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (atBottom) setGravity(Gravity.BOTTOM)
        }
    }

    /**
     * Cancels every coroutine launched through this dialog, so pending work ends with it.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel("UI onDestroy")
    }
}
