/*
 * A dialog fragment that asks the user to confirm linking a phone number. It inflates its layout
 * and wires two buttons, and both of them close the dialog. Only the confirm button then calls the
 * listener set through setOnCorrelationClickListener, and with no listener set a confirm tap just
 * closes the dialog.
 */
package site.cytelin.edu.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import site.cytelin.edu.R
import site.cytelin.edu.ui.dialogs.BaseDialog

/**
 * 手机号关联确认弹框
 */

class CorrelationDialog: BaseDialog() {
    private var listener: OnCorrelationClickListener?=null

    companion object {
        interface OnCorrelationClickListener{
            fun onCorrelationClick()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       return inflater.inflate(R.layout.dialog_phone_correlation,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_canle).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_corre).setOnClickListener {
            dismiss()
            // The dialog is dismissed before the callback runs, so the listener is reached while
            // the dialog is already closing.
            listener?.onCorrelationClick()
        }
    }

    fun setOnCorrelationClickListener(listener: OnCorrelationClickListener){
        this.listener = listener
    }
}
