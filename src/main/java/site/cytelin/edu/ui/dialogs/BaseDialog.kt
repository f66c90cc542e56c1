package site.cytelin.edu.ui.dialogs

import androidx.fragment.app.DialogFragment
import site.cytelin.edu.R

/**
 * The app's dialogs: no title, a transparent window around the dialog's own layout.
 */
open class BaseDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppDialog)
    }
}
