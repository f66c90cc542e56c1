/*
 * Shows a confirmation dialog built from the dialog_phone_correlation layout and holding the name,
 * token, code and phone passed to its constructor. The cancel button only dismisses it. The
 * confirm button dismisses it and then hands those four stored values to the registered listener.
 * If no listener was set, confirming just closes the dialog.
 */
package site.cytelin.edu.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import site.cytelin.edu.R
import site.cytelin.edu.ui.dialogs.BaseDialog

class CorrelationDialog (private val name: String?, private val token: String?, private val code: String, private val phone: String) : BaseDialog() {

    companion object {
        interface OnCorrelationClickListener {
            fun onCorrelationClick(name: String?, token: String?, code: String, phone: String)
        }
    }

    private var listener : OnCorrelationClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_phone_correlation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_canle).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btn_corre).setOnClickListener {
            dismiss()
            listener?.onCorrelationClick(name, token, code, phone)
        }
    }

    /**
     * Keeps only the most recent listener, because each call replaces the one before.
     */
    fun setOnCorrelationClickListener(listener: OnCorrelationClickListener) {
        this.listener = listener
    }
}
