/*
 * Verifies a phone number with a four-digit SMS code and then either sets a new password or
 * changes the phone number, depending on which input field is visible. onCreate configures the
 * input fields and wires the send-code and submit buttons. submitFindRequest validates the input,
 * then launches a coroutine that shows a loading dialog, awaits a suspend request hook and always
 * dismisses the dialog. The password path calls the edu server here, while the phone path fails
 * with -1 unless a subclass overrides onPhoneRequest and the result hooks.
 */
package site.cytelin.edu.user

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.LoginFilter
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.absValue
import site.cytelin.edu.extensions.bindSmsCodeHandler
import site.cytelin.edu.extensions.show
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.dialogs.cancelLoadingDialog
import site.cytelin.edu.ui.dialogs.showLoadingDialog
import site.cytelin.edu.ui.helpers.toast

/**
 * 该界面的作用：
 *     1.用于用户修改密码
 *     2.用于用户修改手机号码
 */
open class UserFindPasswordActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_find)
        topBarHelper.setTitle("找回密码")
        val phoneField = findViewById<EditText>(R.id.phoneField)
        phoneField.inputType = InputType.TYPE_CLASS_PHONE
        // The 11-character cap matches the exact length that submitFindRequest demands.
        phoneField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        val verifyCode = findViewById<EditText>(R.id.verifyCodeField).also {
            it.inputType = InputType.TYPE_CLASS_NUMBER
            // The cap of 4 matches the exact code length that submit accepts.
            it.filters = arrayOf<InputFilter>(LoginFilter.UsernameFilterGeneric(), InputFilter.LengthFilter(4))
        }
        findViewById<EditText>(R.id.newPassField).also {
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
            // Typing is capped at 20 characters, but submitFindRequest separately rejects any
            // length outside 6 to 16.
            it.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20), LoginFilter.UsernameFilterGeneric())
            it.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        findViewById<Button>(R.id.sendVerifyButton).also {
            it.bindSmsCodeHandler {
                // The handler runs this block to request an SMS code for the number typed in
                // phoneField.
                apiService.sendSmsCode(phoneField, verifyCode, true)
            }
        }
        findViewById<Button>(R.id.loginWithAccount).setOnClickListener { submitFindRequest() }
    }

    fun showTopTip() {
        // With no current user, the tip ends without a number.
        val phone = UserContext.currentUser?.phone ?: ""
        (findViewById<TextView>(R.id.topTips).apply {
            text = "为保证账号安全，须短信验证$phone"
        }).show()
    }

    private fun submitFindRequest() {
        // 修改手机号码与找回密码共用的参数
        val phoneField = findViewById<EditText>(R.id.phoneField)
        val phone = phoneField.value()
        // Returning the toast result ends the method after focusing the bad field; for example, a
        // 10-digit number is rejected here.
        if (phone == null || phone.length != 11) return toast("请正确填写手机号码").also {
            findViewById<EditText>(R.id.phoneField).requestFocus()
        }
        val phoneStr = phoneField.absValue()
        val verifyCodeField = findViewById<EditText>(R.id.verifyCodeField)
        val verifyCode = verifyCodeField.value()
        if (verifyCode == null || verifyCode.length != 4) return toast("请正确填写验证码").also {
            findViewById<EditText>(R.id.verifyCodeField).requestFocus()
        }
        val verifyCodeStr = verifyCodeField.absValue()
        val passField = findViewById<EditText>(R.id.newPassField)
        // 2. 找回密码
        if (passField.visibility == View.VISIBLE) {
            val pass = passField.value()
            // Accepts 6 to 16 characters: 5 is rejected, while 6 and 16 pass.
            if (pass.isNullOrEmpty() || (pass.length < 6 || pass.length > 16)) return toast("请正确输入密码").also {
                findViewById<EditText>(R.id.newPassField).requestFocus()
            }
            val passStr = passField.absValue()
            // The finally block dismisses the loading dialog even when the request throws or the
            // coroutine is cancelled.
            launch {
                try {
                    showLoadingDialog()
                    if (onPassRequest(phoneStr, verifyCodeStr, passStr) == 1) {
                        toast("操作成功")
                        finish()
                    } else {
                        toast("操作失败")
                    }
                } finally {
                    cancelLoadingDialog()
                }
            }
            // Returning here keeps the phone-change branch from also running.
            return
        }
        // 3. 修改手机号码
        val newPhoneField = findViewById<EditText>(R.id.newPhoneFiled)
        if (newPhoneField.visibility == View.VISIBLE) {
            val phoneNumber = newPhoneField.value()
            if (phoneNumber == null || phoneNumber.length != 11) return toast("请正确填写手机号码").also {
                findViewById<EditText>(R.id.newPhoneFiled).requestFocus()
            }
            val newPhone = newPhoneField.absValue()
            launch {
                try {
                    showLoadingDialog()
                    val ret = onPhoneRequest(phoneStr, verifyCodeStr, newPhone)
                    // Success and error messages go through overridable hooks, so a subclass
                    // decides what counts as success.
                    if (isSuccess(ret)) {
                        onSuccess() // 用户数据修改成功
                        toast("操作成功")
                        finish()
                    } else {
                        tipMsg(ret)
                    }
                } finally {
                    cancelLoadingDialog()
                }
            }
        }
    }

    protected open suspend fun onPassRequest(
            phone: String, smsCode: String, password: String
    ): Int = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher, and any thrown exception becomes -1, which the caller reports
        // as a failure.
        runCatching {
            apiService.eduServer().modifyPwd(1, smsCode = smsCode, password = password, phone = phone).result
        }.getOrDefault(-1)
    }


    /**
     * The default of -1 makes every phone change fail unless a subclass overrides this.
     */
    protected open suspend fun onPhoneRequest(
            phone: String, smsCode: String, newPhone: String
    ): Int = -1

    protected open fun onSuccess(): Unit = Unit

    /**
     * Maps 0 and 3 to specific messages; every other code shows a generic failure.
     */
    protected open fun tipMsg(ret: Int): Unit = when (ret) {
        0 -> toast("未登录")
        3 -> toast("手机号码不存在")
        else -> toast("操作失败")
    }

    /**
     * By default, only 1 counts as success.
     */
    protected open fun isSuccess(ret: Int): Boolean = ret == 1

}
