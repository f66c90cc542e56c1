/*
 * Shows a confirmation dialog from the dialog_account_written layout: cancel only dismisses it,
 * while the confirm button dismisses it and then notifies the listener registered through
 * setOnAccountWrittenClickListener.
 */
package site.cytelin.edu.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import site.cytelin.edu.R
import site.cytelin.edu.ui.dialogs.BaseDialog

class WrittenDialog : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_account_written, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_canle).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btn_written).setOnClickListener {
            // The dialog closes before the callback runs, and with no listener set the click only
            // closes it.
            dismiss()
            listener?.onAccountWrittenClick()
        }
    }

    private var listener: OnAccountWrittenClickListener? = null
    fun setOnAccountWrittenClickListener(listener: OnAccountWrittenClickListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * Callers implement this to learn that the user pressed the confirm button.
         */
        interface OnAccountWrittenClickListener {
            fun onAccountWrittenClick()
        }
    }
}
