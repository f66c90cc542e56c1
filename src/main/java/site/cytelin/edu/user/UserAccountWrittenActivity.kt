/*
 * Runs account cancellation in steps. The first tap reveals the password field. Later taps need a
 * non-empty password, which is saved before a WrittenDialog opens. Confirming that dialog sends
 * the cancel request off the main thread while a loading dialog shows. On success the current user
 * is cleared and the app goes to the home route.
 */
package site.cytelin.edu.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.absValue
import site.cytelin.edu.extensions.navigationAndFinish
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.dialogs.cancelLoadingDialog
import site.cytelin.edu.ui.dialogs.showLoadingDialog
import site.cytelin.edu.ui.helpers.toast

class UserAccountWrittenActivity : CoreActivity(), WrittenDialog.Companion.OnAccountWrittenClickListener {

    /**
     * Holds the password captured when the dialog opened, and onAccountWrittenClick sends it.
     */
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_account_written)
        topBarHelper.setTitle("注销账号")

        findViewById<Button>(R.id.AccountWrittens).setOnClickListener {
            accountWritten()
        }
    }

    private fun accountWritten() {

        // A hidden field means this is the first tap, so it only reveals the input and makes no
        // check.
        if (findViewById<EditText>(R.id.passwrodInput).visibility == View.GONE) {
            findViewById<EditText>(R.id.passwrodInput).visibility = View.VISIBLE
        } else {
            if (findViewById<EditText>(R.id.passwrodInput).value().isNullOrEmpty()) {
                findViewById<EditText>(R.id.passwrodInput).apply { requestFocus() }
                toast("请输入您的登录密码!")
            } else {
                password = findViewById<EditText>(R.id.passwrodInput).absValue()
                val dialog = WrittenDialog()
                dialog.setOnAccountWrittenClickListener(this)
                dialog.show(supportFragmentManager, "UserAccountWrittenActivity")
            }
        }
    }

    fun accountWrittenSuccess() {
        launch {
            toast("注销账号成功!")

            UserContext.setCurrentUser(null)
            ARouter.getInstance().build("/app/home").navigationAndFinish(this@UserAccountWrittenActivity)
            this@UserAccountWrittenActivity.finish()
        }
    }

    override fun onAccountWrittenClick() {
        launch(Dispatchers.Main) {
            // The finally block closes the loading dialog even if the request throws or the
            // coroutine is cancelled.
            val response = try {
                showLoadingDialog()
                withContext(Dispatchers.IO) {
                    // Request failures are treated like a missing response
                    runCatching {
                        apiService.eduServer().cancelAccount(UserContext.userName, password, UserContext.userToken)
                    }.getOrNull()
                }
            } finally {
                cancelLoadingDialog()
            }

            // Only a missing response or a result of 2 counts as failure. For example, a result of
            // 0 leads to success, while 2 shows the password hint.
            if (response != null && response.result != 2) {
                accountWrittenSuccess()
            } else {
                toast("注销失败, 请检查您的登录密码是否正确!")
            }
        }
    }
}
