package site.cytelin.edu.ui.dialogs

import android.view.Gravity
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Dialogs that rise from the bottom edge across the whole width, such as the share panel.
 */
open class BaseOtherDialog : DialogFragment() {
    /**
     * Unlike BaseDialog, bottom gravity and full width are always applied, not opted into.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
