/*
 * Reuses the password-recovery screen to change the account's phone number: it shows the new-phone
 * field and hides the new-password field, then sends the change on the IO dispatcher, toasts
 * failure codes and refreshes cached user details on success.
 */
package site.cytelin.edu.user

import android.os.Bundle
import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.extensions.hide
import site.cytelin.edu.extensions.show
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.helpers.toast

class UserModifyPhoneActivity : UserFindPasswordActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("修改手机号")

        findViewById<EditText>(R.id.newPhoneFiled).show()
        findViewById<EditText>(R.id.newPassField).hide()

        showTopTip()
    }

    /**
     * Codes 0, 3 and 4 get their own messages, and any other code, including the -1 from a thrown
     * error, shows the generic failure text.
     */
    override fun tipMsg(result: Int) {
        val msg = when (result) {
            0 -> "未登录"
            3 -> "旧号码不存在"
            4 -> "新号码已经存在"
            else -> "操作失败"
        }
        toast(msg)
    }

    override fun onSuccess() {
        // GlobalScope means this refresh is not cancelled when the activity finishes.
        GlobalScope.launch {
            UserContext.updateUserDetail()
        }
    }

    override suspend fun onPhoneRequest(phone: String, smsCode: String, newPhone: String): Int {
        return withContext(Dispatchers.IO){
            // any failure is reported as -1
            try {
                apiService.eduServer().changePhone(UserContext.userName, UserContext.userToken, phone, smsCode, newPhone).result
            }catch (e: Throwable){
                -1
            }
        }
    }
}
