package site.cytelin.edu.ui.dialogs

import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import site.cytelin.edu.R

/**
 * The app's dialogs: no title, a transparent window around the dialog's own layout, and a
 * main-thread scope that ends with the dialog.
 */
open class BaseDialog : DialogFragment(), CoroutineScope by MainScope() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppDialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel("UI onDestroy")
    }
}
