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
        // getView() is non-null here because onCreateView always returns the inflated layout.
        getView()!!.findViewById<Button>(R.id.btn_canle).setOnClickListener {
            dismiss()
        }

        // The dialog is dismissed before the listener runs, so the callback sees it already
        // closed.
        getView()!!.findViewById<Button>(R.id.btn_written).setOnClickListener {
            dismiss()
            onaccoutWrittenClickListener?.onAccoutWrittenClick()
        }
    }

    /**
     * This is optional; with no listener set, the confirm button only closes the dialog.
     */
    private var onaccoutWrittenClickListener: onAccoutWrittenClickListener? = null
    fun setOnAccoutWrittenClickListener(onaccoutWrittenClickListener: onAccoutWrittenClickListener?) {
        this.onaccoutWrittenClickListener = onaccoutWrittenClickListener
    }

    companion object {
        /**
         * Because it is declared in the companion object, callers name it through
         * WrittenDialog.Companion.
         */
        interface onAccoutWrittenClickListener {
            fun onAccoutWrittenClick()
        }
    }
}
