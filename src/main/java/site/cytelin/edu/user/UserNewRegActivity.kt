/*
 * Registers a new account from a phone number, a 4-digit SMS code and a password, then signs in at
 * once with the same phone and password. onCreate sets up the fields and links, and wires the
 * submit button to submitUserInfo. submitUserInfo validates input on the main thread, then calls
 * registerMember on the IO dispatcher behind a loading dialog. On result 1 it asks the view model
 * to log in, and the login result code picks onLoginFailed or onLoginSuccess. Only code 1 ends the
 * screen with RESULT_OK.
 */
package site.cytelin.edu.user

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.LoginFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.text.style.URLSpan
import android.view.View

import androidx.activity.viewModels

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_user_new_reg.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.absValue
import site.cytelin.edu.extensions.bindSmsCodeHandler
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.apiService
import site.cytelin.edu.services.api.vo.UserModel
import site.cytelin.edu.ui.dialogs.cancelLoadingDialog
import site.cytelin.edu.ui.dialogs.showLoadingDialog
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.widgets.FixedLinkMovement

// 注册新用户
class UserNewRegActivity : CoreActivity() {
    /**
     * Scoped to this activity by viewModels(); submitUserInfo uses it only for the login that
     * follows a successful registration.
     */
    private val viewModel: UserNewRegViewModel by viewModels()

    // 由 UserNewRegActivity$$ARouter$$Autowired 从 "uid" 注入
    @JvmField
    var userId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_new_reg)
        // The back arrow finishes without setting a result, so the caller never sees RESULT_OK
        // from this path.
        topBackViews.setOnClickListener {
            finish()
        }
        // Synthetic view references resolve only after setContentView, so field setup and the
        // click binding must come after it.
        initFieldType()
        submitRegs.setOnClickListener(this::submitUserInfo)
    }

    /**
     * Sets input types and length caps on the three fields, turns the two four-character labels
     * into red underlined links, and binds the SMS button; the phone cap (11) and code cap (4)
     * match the exact lengths submitUserInfo later checks.
     */
    private fun initFieldType() {
        phoneFields.run {
            inputType = InputType.TYPE_CLASS_PHONE
            // Assigning filters replaces any set in the layout, so this cap is the only filter on
            // the phone field.
            filters = arrayOf(InputFilter.LengthFilter(11))
        }
        verifyCodeFields.run {
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf(
                LoginFilter.UsernameFilterGeneric(),
                InputFilter.LengthFilter(4)
            )
        }
        passwordFields.run {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
            filters = arrayOf(
                InputFilter.LengthFilter(20),
                LoginFilter.UsernameFilterGeneric()
            )
            transformationMethod = PasswordTransformationMethod.getInstance()
        }
        new_greeDetail.run {
            movementMethod = FixedLinkMovement.getInstance()
            // The span covers offsets 0 to 4, exactly the four characters of the label, so the
            // whole label is clickable.
            text = SpannableStringBuilder("用户协议").apply {
                setSpan(object : URLSpan("http://www.campus-portal.example/logoclause.html") {
                    override fun updateDrawState(ds: TextPaint) {
                        // Overriding updateDrawState gives a red underline instead of the theme's
                        // link colour.
                        ds.isUnderlineText = true
                        ds.color = Color.RED
                    }

                    // Opens the span's own url in the in-app web route rather than a browser; the
                    // movementMethod set above is what delivers this click.
                    override fun onClick(widget: View) {
                        ARouter.getInstance().build("/open/web").withString("url", url)
                            .withString("title", "用户协议")
                            .navigation(this@UserNewRegActivity, object : NavigationCallback {
                                override fun onFound(postcard: Postcard) {}
                                override fun onLost(postcard: Postcard) {}
                                override fun onArrival(postcard: Postcard) {
                                    // Only a successful arrival ticks the agreement box, so
                                    // opening the page counts as consent; lost or interrupted
                                    // navigation leaves the box as it was.
                                    agreeCbs.isChecked = true
                                }

                                override fun onInterrupt(postcard: Postcard) {}
                            })
                    }
                }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // Same link setup as above for the privacy label, and arriving on its page also ticks
        // agreeCbs.
        yszcDetail.run {
            movementMethod = FixedLinkMovement.getInstance()
            text = SpannableStringBuilder("隐私政策").apply {
                setSpan(object : URLSpan("http://www.campus-portal.example/privacy.html") {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = true
                        ds.color = Color.RED
                    }

                    override fun onClick(widget: View) {
                        ARouter.getInstance().build("/open/web").withString("url", url)
                            .withString("title", "隐私政策")
                            .navigation(this@UserNewRegActivity, object : NavigationCallback {
                                override fun onFound(postcard: Postcard) {}
                                override fun onLost(postcard: Postcard) {}
                                override fun onArrival(postcard: Postcard) {
                                    agreeCbs.isChecked = true
                                }

                                override fun onInterrupt(postcard: Postcard) {}
                            })
                    }
                }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // The lambda is handed to bindSmsCodeHandler on the send button; no phone-length check
        // runs here before sendSmsCode is called.
        sendVerifyButtons.bindSmsCodeHandler {
            // The call receives the fields themselves, not their text.
            apiService.sendSmsCode(phoneFields, verifyCodeFields, false)
        }

    }

    /**
     * Checks run in the order phone, code, password, agreement; the first failure toasts, focuses
     * its field where there is one, and returns, so one tap reports at most one problem.
     */
    private fun submitUserInfo(v: View) {
        // Length is tested on value(); a null value or, say, a 10-digit entry stops submission
        // here, while the number sent later comes from absValue().
        phoneFields.value()?.takeIf { it.length == 11 } ?: run {
            toast("请正确填写手机号码")
            phoneFields.requestFocus()
            return
        }
        val phone = phoneFields.absValue()
        verifyCodeFields.value()?.takeIf { it.length == 4 } ?: run {
            toast("验证码不正确")
            verifyCodeFields.requestFocus()
            return
        }
        val code = verifyCodeFields.absValue()

        // Accepts 6 to 16 characters: a 5-character password, or a 17-character one that the
        // 20-character field cap still admits, is rejected here.
        passwordFields.value()?.takeIf { it.length in 6..16 } ?: run {
            toast("请正确输入密码")
            passwordFields.requestFocus()
            return
        }
        val password = passwordFields.absValue()
        if (!agreeCbs.isChecked) {
            toast("请阅读并同意用户协议")
            return
        }

        // Runs on the main dispatcher so dialogs, toasts and finish() act on the main thread; only
        // the registration call moves to IO.
        launch(Dispatchers.Main) {
            // The finally block closes the loading dialog however the block ends, including when
            // the coroutine is cancelled.
            val registerResponse = try {
                showLoadingDialog()
                withContext(Dispatchers.IO) {
                    // runCatching turns any thrown failure into null, which the check below
                    // reports as a network error instead of letting it escape the coroutine.
                    runCatching {
                        apiService.eduServer().registerMember(
                            "",
                            "",
                            password,
                            userType = 2,
                            areaId = null,
                            area = null,
                            userPhone = phone,
                            verifyCode = code,
                            schoolName = null,
                            gradeId = 0,
                            schoolNum = null,
                            trueName = null
                        )
                    }.getOrNull()
                }
            } finally {
                cancelLoadingDialog()
            }
            // Result 1 goes on to login; null shows 网络异常, 4 shows that the phone already exists,
            // and any other code shows a generic failure, each ending the coroutine.
            registerResponse?.takeIf { it.result == 1 } ?: run {
                if (registerResponse == null) {
                    toast("网络异常")
                } else if (registerResponse.result == 4) {
                    toast("手机号己经存在")
                } else
                    toast("注册失败")
                return@launch
            }
            //注册成功,接着登录
            val userLoginResponse = viewModel.userRegloginAsync(phone, password).await()
            // -100 and -101 are local codes that onLoginFailed maps to network and server
            // messages.
            if (userLoginResponse == null) {
                onLoginFailed(-100)
                return@launch
            }
            // Codes 1, 5, 8, 9 and 10 go on to onLoginSuccess; any other code, for example 2, goes
            // to onLoginFailed with that same code.
            userLoginResponse.takeIf { it.result == 1 || it.result == 9 || it.result == 10 || it.result == 5 || it.result == 8}
                ?: run {
                    onLoginFailed(userLoginResponse.result)
                    return@launch
                }
            // A success code with no data still fails and is reported as -101.
            userLoginResponse.data ?: run {
                onLoginFailed(-101)
                return@launch
            }
            onLoginSuccess(userLoginResponse.result, userLoginResponse.data)
        }
    }

    /**
     * 登录失败
     * @param resultCode 登录接口里返回的结果码
     */
    private fun onLoginFailed(resultCode: Int) {
        // A code without a branch here, for example 11, produces no message at all.
        when (resultCode) {
            2 -> toast("帐号不存在")
            3 -> toast("参数错误")
            4 -> toast("地区限制")
            6 -> toast("用户停用")
            7 -> toast("用户已注销, 请联系客服")
            -100 -> toast("网络错误,请检查网络")
            -101 -> toast("服务器内部错误")
        }
    }


    /**
     * 登录成功
     * @param resultCode 登录接口里返回的结果码
     * @param userModel 登录接口里返回的用户模型
     */
    private fun onLoginSuccess(resultCode: Int, userModel: UserModel) {

        launch {
            when (resultCode) {
                1 -> {
                    // signed in as the login screen does; it takes RESULT_OK as a sign-in
                    UserContext.setCurrentUser(userModel)
                    // Reports the sign-in to analytics with the detail's name, which is null when
                    // userDetail is missing.
                    MobclickAgent.onProfileSignIn(userModel.userDetail?.name)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // Code 5 only toasts; the screen stays open although the account is already
                // registered.
                5 -> {
                    toast("用户已经导入没添加相关信息")

                }

                // Codes 8, 9 and 10 hand the user model and the code to the phone-binding route;
                // this screen is neither finished nor given a result.
                8, 9, 10 -> {
                    //跳转到绑定手机页面
                    ARouter.getInstance().build("/app/user/bind/phone")
                        .withObject("data", userModel)
                        .withInt("results", resultCode)
                        .navigation(this@UserNewRegActivity)
                }
            }
        }
    }
}
