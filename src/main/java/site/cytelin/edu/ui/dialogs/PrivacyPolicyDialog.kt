/*
 * Shows the privacy policy dialog and stores the user's choice in AppSetting.privacyAgreed.
 * Declining stores false and ends the process. Accepting stores true and opens the /app/home route
 * through navigationAndFinish.
 */
package site.cytelin.edu.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import kotlin.system.exitProcess
import site.cytelin.edu.AppSetting
import site.cytelin.edu.R
import site.cytelin.edu.extensions.navigationAndFinish

/***
 * 隐私政策弹框
 */
class PrivacyPolicyDialog(function: () -> Unit) : BaseDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_privacy_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
            AppSetting.privacyAgreed.value = false
            // The choice is stored before exitProcess(0) ends the process, and nothing after this
            // call runs.
            exitProcess(0)
        }

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            dismiss()
            AppSetting.privacyAgreed.value = true
            // Navigation is skipped when the fragment no longer has a context.
            context?.also {
                ARouter.getInstance().build("/app/home").navigationAndFinish(it)
            }
        }
    }
}
