/*
 * Logs in with account and password on the IO dispatcher and hands the caller a Deferred response.
 */
package site.cytelin.edu.user

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import site.cytelin.edu.extensions.md5
import site.cytelin.edu.services.apiService
import site.cytelin.edu.services.api.vo.LoginResponse

class UserNewRegViewModel : ViewModel() {

    internal fun userRegloginAsync(account: String, password: String): Deferred<LoginResponse?> {
        // Because this runs in GlobalScope, clearing the ViewModel does not cancel the request.
        return GlobalScope.async(Dispatchers.IO) {
            return@async try {
                // The password goes through md5 before sending, and any thrown error yields null.
                apiService.eduServer().loginWithAccount(account, password.md5(), "1.5")
            } catch (e: Throwable) {
                null
            }
        }
    }
}
