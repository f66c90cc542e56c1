/*
 * Reuses the inherited password-recovery screen to change the password of the logged-in account:
 * onCreate retitles it and shows the top tip, and onPassRequest sends the change on the IO
 * dispatcher.
 */
package site.cytelin.edu.user

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.cytelin.edu.services.apiService

class UserModifyPasswordActivity : UserFindPasswordActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBarHelper.setTitle("修改密码")
        showTopTip()
    }

    override suspend fun onPassRequest(phone: String, smsCode: String, password: String): Int {
        return withContext(Dispatchers.IO){
            // any failure is reported as -1
            try {
                // The user name and token come from UserContext, and the server's result code goes
                // back to the caller unchanged.
                apiService.eduServer().modifyPwd(0, UserContext.userName, UserContext.userToken, smsCode, password, phone).result
            }catch (e: Throwable){
                -1
            }
        }
    }
}
