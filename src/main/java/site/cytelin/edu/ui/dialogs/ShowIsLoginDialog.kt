/*
 * Shows a two-button dialog for a given UserModel. Cancel only closes it, while ok closes it and
 * then passes that same UserModel to the listener registered through
 * setOnShowIsLoginClickListener.
 */
package site.cytelin.edu.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.UserModel

class ShowIsLoginDialog(val data: UserModel)
    : BaseDialog() {

    /**
     * This stays null until setOnShowIsLoginClickListener is called; if ok is tapped before then,
     * the dialog closes without any callback.
     */
    private var listener: OnShowIsLoginClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_show_login_out, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btn_canle).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            dismiss()
            // 通知已选看
            listener?.onShowClick(data)
        }
    }

    /**
     * 设置被选中后的回调
     */
    fun setOnShowIsLoginClickListener(clickListener: OnShowIsLoginClickListener) {
        listener = clickListener
    }

    companion object {
        interface OnShowIsLoginClickListener {
            /**
             * 选中 显示的回调
             */
            fun onShowClick(data: UserModel)
        }
    }

}
