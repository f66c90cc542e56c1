/*
 * Runs a login screen with two modes: account plus password, or phone plus SMS code. A radio group
 * shows the inputs for one mode and hides the other. Each login button validates its fields,
 * disables itself, shows a loading dialog and calls the server off the main thread, where a thrown
 * call becomes a null result. The numeric result code then goes either to onLoginFailed, which
 * toasts a message, or to onLoginSuccess, which stores the user and either returns RESULT_OK or
 * forwards to targetUri. A successful registration also finishes this screen.
 */
package site.cytelin.edu.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.LoginFilter
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_user_new_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.absValue
import site.cytelin.edu.extensions.bindSmsCodeHandler
import site.cytelin.edu.extensions.md5
import site.cytelin.edu.extensions.navigationAndFinish
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.apiService
import site.cytelin.edu.services.api.vo.UserModel
import site.cytelin.edu.ui.dialogs.cancelLoadingDialog
import site.cytelin.edu.ui.dialogs.showLoadingDialog
import site.cytelin.edu.ui.helpers.toast

class UserNewLoginActivity : CoreActivity() {
    @JvmField
    @Autowired(name = "target_uri")
    var targetUri : String? = null

    /**
     * Extras carried along to targetUri on the forward navigation after login.
     */
    @JvmField
    @Autowired(name = "target_args")
    var targetBundle : Bundle? = null

    /**
     * Request code for the registration screen, matched in onActivityResult.
     */
    private val registerRequestCode = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_new_login)

        loginPhoneEdit.inputType = InputType.TYPE_CLASS_PHONE
        loginPhoneEdit.filters = arrayOf(InputFilter.LengthFilter(11))

        loginUserEdit.inputType = InputType.TYPE_CLASS_TEXT
        loginUserEdit.filters = arrayOf(LoginFilter.UsernameFilterGeneric(), InputFilter.LengthFilter(16))

        loginPassEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
        loginPassEdit.filters = arrayOf(InputFilter.LengthFilter(20), LoginFilter.UsernameFilterGeneric())
        loginPassEdit.transformationMethod = PasswordTransformationMethod.getInstance()

        loginVerifyCodeEdit.inputType = InputType.TYPE_CLASS_NUMBER
        loginVerifyCodeEdit.filters = arrayOf(LoginFilter.UsernameFilterGeneric(), InputFilter.LengthFilter(4))

        ll_newRegView.setOnClickListener(this::onUserReg)
        ll_regWithPhone.setOnClickListener(this::onUserReg)
        forgetPassViews.setOnClickListener(this::onFindPassword)
        loginWithAccounts.setOnClickListener(this::loginAccount)
        loginWithPhones.setOnClickListener(this::loginPhone)

        // The SMS button handler sends a code to the number in loginPhoneEdit, passing true
        // through to sendSmsCode as is.
        loginVerifyCodeFetchViews.bindSmsCodeHandler {
            apiService.sendSmsCode(loginPhoneEdit, loginVerifyCodeEdit, true)
        }

        // Only the group whose id matches is visible; any id other than type_pass or type_sms
        // hides both groups.
        loginTypeRadioGroup.setOnCheckedChangeListener { _, checkedId: Int ->
            accoutLoginGroup.visibility = if (checkedId == R.id.type_pass) View.VISIBLE else View.GONE
            phoneLoginGroup.visibility = if (checkedId == R.id.type_sms) View.VISIBLE else View.GONE
        }
    }

    private fun loginAccount(v: View) {
        val account = loginUserEdit.value()
        // Accepts 6 to 16 characters. A 5-character name is rejected with a toast, and focus
        // returns to the field before any network call.
        if (account.isNullOrEmpty() || account.length < 6 || account.length > 16) {
            toast("请正确填写用户名/手机号/学籍号/教师资格证号")
            loginUserEdit.requestFocus()
            return
        }
        val accountName = loginUserEdit.absValue()

        val pass = loginPassEdit.value()
        if (pass.isNullOrEmpty() || pass.length < 6 || pass.length > 16) {
            toast("请正确填写密码")
            loginPassEdit.requestFocus()
            return
        }
        val accountPass = loginPassEdit.absValue()

        // Disabling the button stops a second tap from launching a parallel login while the
        // request runs.
        v.isClickable = false
        launch(Dispatchers.Main) {
            // runCatching turns any exception from the call into null. The finally block dismisses
            // the loading dialog on every path out, including cancellation.
            val result = try {
                showLoadingDialog()
                withContext(Dispatchers.IO) { runCatching { apiService.eduServer().loginWithAccount(accountName, accountPass.md5(), "1.5") }.getOrNull() }
            } finally {
                cancelLoadingDialog()
            }
            v.isClickable = true
            // Null means the request itself failed, which is reported as -100. A reply with an
            // accepted code but no data is reported as -101.
            if (result == null) {
                onLoginFailed(-100)
                return@launch
            }
            when (result.result) {
                // These codes carry user data and go on to onLoginSuccess; any other code, such as
                // 2, goes to onLoginFailed.
                1, 9, 10, 5, 8 -> {
                    val data = result.data
                    if (data == null) {
                        onLoginFailed(-101)
                        return@launch
                    }
                    onLoginSuccess(result.result, data)
                }
                else -> onLoginFailed(result.result)
            }
        }
    }


    private fun loginPhone(v: View) {
        val phone = loginPhoneEdit.value()
        // Only exactly 11 characters pass, so a 10-digit entry is refused without a request.
        if (phone == null || phone.length != 11) {
            loginPhoneEdit.requestFocus()
            toast("请正确填写手机号")
            return
        }
        val phoneNumber = loginPhoneEdit.absValue()

        val verify = loginVerifyCodeEdit.value()
        if (verify.isNullOrEmpty() || verify.length != 4) {
            loginVerifyCodeEdit.requestFocus()
            toast("验证码填写错误")
            return
        }
        val verifyCode = loginVerifyCodeEdit.absValue()

        v.isClickable = false
        launch(Dispatchers.Main) {
            val result = try {
                showLoadingDialog()
                withContext(Dispatchers.IO) { runCatching { apiService.eduServer().loginWithPhone(phoneNumber, verifyCode, "1.5") }.getOrNull() }
            } finally {
                cancelLoadingDialog()
            }
            v.isClickable = true
            if (result == null) {
                onLoginFailed(-100)
                return@launch
            }
            when (result.result) {
                // The phone path accepts fewer codes than the account path, so 9 and 10 fall to
                // onLoginFailed here.
                1, 5, 8 -> {
                    val data = result.data
                    if (data == null) {
                        onLoginFailed(-101)
                        return@launch
                    }
                    onLoginSuccess(result.result, data)
                }
                else -> onLoginFailed(result.result)
            }
        }
    }


    /**
     * Codes without a listed message, such as 9 from the phone path, reach else and return without
     * a toast.
     */
    fun onLoginFailed(resultCode: Int) {
        when (resultCode) {
            -100 -> toast("网络错误,请检查网络")
            -101 -> toast("服务器内部错误")
            2 -> toast("帐号不存在")
            3 -> toast("参数错误")
            4 -> toast("地区限制")
            6 -> toast("用户停用")
            7 -> toast("用户已注销, 请联系客服")
            else -> return
        }
    }

    /**
     * Checks the code in order: 5 stops with a toast; 8, 9 and 10 open the phone-binding route
     * with the data and the code; any code other than 1 stops; and 1 completes the sign-in.
     */
    fun onLoginSuccess(result: Int, data: UserModel) {
        launch {
            if (result == 5) {
                toast("用户已经导入没添加相关信息")
                return@launch
            }
            if (result == 8 || result == 9 || result == 10) {
                //强制要绑定手机号
                ARouter
                    .getInstance()
                    .build("/app/user/bind/phone")
                    .withObject("data", data)
                    .withInt("results", result)
                    .navigation(this@UserNewLoginActivity)
                return@launch
            }
            if (result != 1) {
                return@launch
            }
            // The user is stored before the analytics sign-in and before this screen finishes or
            // forwards.
            UserContext.setCurrentUser(data)
            MobclickAgent.onProfileSignIn(data.userDetail?.name)


            if (targetUri == null) {
                setResult(Activity.RESULT_OK)
                finish()
                return@launch
            }
            // With a target, navigationAndFinish opens targetUri with targetBundle, given this
            // activity and RESULT_OK.
            ARouter
                .getInstance()
                .build(targetUri)
                .with(targetBundle).navigationAndFinish(this@UserNewLoginActivity, Activity.RESULT_OK)
        }
    }



    private fun onFindPassword(v: View) {
        ARouter.getInstance().build("/open/user/find").navigation(this)
    }

    private fun onUserReg(v: View) {
        // Started for a result with registerRequestCode so onActivityResult can react when
        // registration returns.
        ARouter.getInstance().build("/open/user/new/reg").navigation(this, registerRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful registration passes RESULT_OK up to whoever opened this screen and closes
        // it; other results leave it open.
        if (requestCode == registerRequestCode && resultCode == RESULT_OK) {
            setResult(resultCode)
            finish()
            return
        }
    }


    override fun enableSliding(): Boolean {
        return false
    }
}
