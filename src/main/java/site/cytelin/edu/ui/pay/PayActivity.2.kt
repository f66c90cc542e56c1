package site.cytelin.edu.ui.pay

import android.widget.RadioGroup
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.dialogs.runIO
import site.cytelin.edu.user.UserContext

/**
 * Maps the checked radio button to a pair of string codes; no selection, or an unknown id, falls
 * back to the same pair as payFace.
 */
fun RadioGroup.toPayArgs() =
    when (checkedRadioButtonId) {
        R.id.payFace -> arrayOf("1", "2")
        R.id.payAlipay -> arrayOf("2", "1")
        R.id.payWechat -> arrayOf("2", "2")
        else -> arrayOf("1", "2")
    }

/**
 * True only when the order state call returns result 1; a thrown error becomes -1, so failures
 * read as not paid.
 */
suspend fun CoreActivity.CheckOrderOk(orderId: String, showLoading: Boolean = true): Boolean {
    return runIO(showLoading) {
        try {
            val apiService = getApiService()
            val orderResponse = apiService.eduServer().orderState(
                UserContext.userName, UserContext.userToken, orderId
            )
            orderResponse.result
        } catch (t: Throwable) {
            -1
        }
    }.value == 1
}
