/*
 * Runs a first-login screen that sets a nickname, binds a phone number, or does both. The choice
 * comes from the routed results value and from whether the routed user already has a nickname.
 * onCreate lays out the sections, limits field input and wires three buttons: send an SMS code,
 * submit the binding, and submit a nickname alone. Both submit paths reject nicknames holding
 * emoji-like characters, then call the server on the IO dispatcher behind a loading dialog. On
 * success they store the user, record the sign-in and move to the home route. A bind answer of 3
 * can open CorrelationDialog, whose click comes back to onCorrelationClick for an account merge.
 */
package site.cytelin.edu.user

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.LoginFilter
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.umeng.analytics.MobclickAgent
import java.nio.charset.Charset
import kotlinx.android.synthetic.main.activity_user_bind_phone.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.absValue
import site.cytelin.edu.extensions.bindSmsCodeHandler
import site.cytelin.edu.extensions.navigationAndFinish
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.api.vo.UserModel
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.dialogs.cancelLoadingDialog
import site.cytelin.edu.ui.dialogs.showLoadingDialog
import site.cytelin.edu.ui.helpers.toast

/**
 * 首次登录设置昵称和绑定手机号页面
 * @property results 8:设置昵称
 * @property results 9:绑定手机号
 * @property data 用户数据
 */
@Route(path = "/user/bindPhone")
class UserBindPhoneActivity : CoreActivity(), CorrelationDialog.Companion.OnCorrelationClickListener {

    @Autowired(name = "results")  @JvmField var results = 0

    /**
     * Routed user whose name and token go into every server call. It becomes the current user
     * after a successful bind. When nothing was passed it stays null, and submitBindPhone then
     * sends a null name and token.
     */
    @Autowired  @JvmField var data: UserModel? = null

    /**
     * Nickname accepted by isNicknameRejected and sent by submitBindPhone. It stays empty when the
     * nickname field is never validated.
     */
    private var checkedNickname = ""

    /**
     * The user's trueName as UTF-8 bytes reread as ISO-8859-1. It is written on the IO thread in
     * submitNickname just before the request that carries it.
     */
    private var latin1TrueName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_bind_phone)
        // With results 9, the nickname input inside the phone section appears only when the user
        // has no nickname. The final branch gives the same layout as 9 without a nickname.
        if (results == 8) {
            topBarHelper.setTitle("设置昵称")
            cl_nickname.visibility = View.VISIBLE
            cl_bindphone.visibility = View.GONE
        } else if (results == 9) {
            if (data?.nickName.isNullOrEmpty()) {
                topBarHelper.setTitle("设置昵称及绑定手机")
                cl_nickname.visibility = View.GONE
                input_nickname.visibility = View.VISIBLE
                cl_bindphone.visibility = View.VISIBLE
            } else {
                topBarHelper.setTitle("绑定手机")
                cl_nickname.visibility = View.GONE
                cl_bindphone.visibility = View.VISIBLE
            }
        } else {
            topBarHelper.setTitle("设置昵称及绑定手机")
            cl_nickname.visibility = View.GONE
            input_nickname.visibility = View.VISIBLE
            cl_bindphone.visibility = View.VISIBLE
        }
        // These filters only cap length. submitBindPhone still requires exactly 11 phone
        // characters and 4 code characters, so shorter input is caught there.
        input_phone.inputType = InputType.TYPE_CLASS_PHONE
        input_phone.filters = arrayOf(InputFilter.LengthFilter(11))

        VerifyField.inputType = InputType.TYPE_CLASS_NUMBER
        VerifyField.filters = arrayOf(LoginFilter.UsernameFilterGeneric(), InputFilter.LengthFilter(4))

        ed_nick_names.inputType = InputType.TYPE_CLASS_TEXT
        ed_nick_names.filters = arrayOf(InputFilter.LengthFilter(10))

        input_nickname.inputType = InputType.TYPE_CLASS_TEXT
        input_nickname.filters = arrayOf(InputFilter.LengthFilter(10))

        // sendSmsCode receives the phone and code field views themselves, not their text.
        sendVerifyButton.bindSmsCodeHandler {
            apiService.sendSmsCode(
                phoneField = input_phone,
                verifyField = VerifyField,
                resetLoginPwd = true
            )
        }

        bindWithPhone.setOnClickListener {
            submitBindPhone()
        }

        // Nickname-only submit. Length is counted in UTF-16 units, so a character outside the BMP
        // uses 2 of the 10.
        StartLearn.setOnClickListener {
            val strNick = ed_nick_names.value()
            if(!strNick.isNullOrEmpty() && strNick.length in 1..10) {
                val editNickname = ed_nick_names.absValue()
                // 判断是否含有表情字符
                var contain = false

                // Scans one UTF-16 unit per step. A low surrogate visited on its own falls in none
                // of the tested ranges, so it never causes rejection by itself.
                var i = 0
                val len = editNickname.length
                while (i < len) {
                    val codePoint = editNickname[i]
                    // Besides surrogate pairs, single units in 0x2100..0x27FF (except 0x263b),
                    // 0x2B05..0x2B07, 0x2934..0x2935 and 0x3297..0x3299, plus the listed single
                    // values, count as emoji. The first hit sets contain and breaks out. A pair
                    // decoding outside 0x1D000..0x1FAFF, such as 0xD800 0xDC00 giving 0x10000,
                    // passes.
                    if (codePoint.toInt() in 0xD800..0xDBFF) {
                        // A high surrogate as the last character has no pair to combine.
                        if (i + 1 < editNickname.count()) {
                            val low =
                                editNickname[i + 1].toInt()
                            // Combines a UTF-16 high and low surrogate into one code point. For
                            // example, 0xD83D followed by 0xDE00 gives 0x10000 + 0x3D*0x400 +
                            // 0x200 = 0x1F600, which lies in 0x1D000..0x1FAFF and is treated as an
                            // emoji.
                            val surrogatePair = 0x10000 + (codePoint.toInt() - 0xD800) * 0x400 + (low - 0xDC00)
                            if (surrogatePair in 0x1D000..0x1FAFF) {
                                contain = true
                                break
                            }
                        }
                    } else if (codePoint.toInt() in 0x2100..0x27FF && codePoint.toInt() != 0x263b) {
                        contain = true
                        break
                    } else if (codePoint.toInt() in 0x2B05..0x2B07) {
                        contain = true
                        break
                    } else if (codePoint.toInt() in 0x2934..0x2935) {
                        contain = true
                        break
                    }  else if (codePoint.toInt() in 0x3297..0x3299) {
                        contain = true
                        break
                    } else if (codePoint.toInt() == 0xa9 || codePoint.toInt() == 0xae || codePoint.toInt() == 0x303d || codePoint.toInt() == 0x3030
                            || codePoint.toInt() == 0x2b55 || codePoint.toInt() == 0x2b1c || codePoint.toInt() == 0x2b1b
                            || codePoint.toInt() == 0x2b50 || codePoint.toInt() == 0x231a) {
                        contain = true
                        break
                    }
                    // Looks one unit ahead. Whatever the current unit is, a following unit with
                    // code 8419 rejects the whole name. The last unit has nothing after it, so it
                    // is not checked this way.
                    if (editNickname.count() > 1) {
                        if (i < editNickname.count() - 1) {
                            val nextChar = editNickname[i + 1].toInt()
                            if (nextChar == 8419) {
                                contain = true
                                break
                            }
                        }
                    }
                    i++
                }
                if (!contain) {
                    // Reached only when no unit matched. The name passed on is the absValue text,
                    // while the length check above used value().
                    submitNickname(data!!, editNickname)
                } else {

                    toast("不能设置表情符号哦!")
                    return@setOnClickListener

                }

            } else {
                toast("请正确输入昵称(1-10个字符哟)!")
            }
        }
    }
    /**
     * Sends the first-login profile with the chosen nickname and the user's stored fields. A null
     * sex, email, school number or grade is sent as an empty string. The dialog opens before the
     * IO switch and closes in finally, so it goes away whether the call returns or throws.
     */
    private fun submitNickname(user: UserModel, nickname: String) {
        launch(Dispatchers.Main) {
            val response = try {
                showLoadingDialog()
                withContext(Dispatchers.IO) {
                    // Any network or parse failure becomes null. The dialog is then closed and
                    // a toast tells of the failure.
                    runCatching {
                        // Example: a trueName of two Chinese characters gives six UTF-8 bytes, and
                        // so a six-character Latin-1 string. A null trueName is sent as empty.
                        latin1TrueName = if (user.trueName == null) "" else String(user.trueName.encodeToByteArray(), charset = Charset.forName("ISO-8859-1"))
                        apiService.eduServer().firstLoginUserDetail(user.name,
                                user.token, latin1TrueName, nickname,
                                user.sex?.toString()?:"", user.email?:"",
                                user.schoolnum?:"", user.gradeid?:"")
                    }.getOrNull()
                }
            } finally {
                cancelLoadingDialog()
            }
            // Only result 1 logs the user in and leaves. Any other result keeps the user on this
            // page, with a message only when the call failed.
            if (response != null &&
                    response.result == 1) {
                // Refreshes user detail, stores the routed user and records the Umeng sign-in, in
                // that order, before leaving for /app/home.
                UserContext.updateUserDetail()
                //登录
                UserContext.setCurrentUser(user)
                MobclickAgent.onProfileSignIn(user.name)
                val postcard = ARouter.getInstance().build("/app/home")
                postcard.navigationAndFinish(this@UserBindPhoneActivity)
            } else if (response == null) {
                toast("网络错误，请稍后重试")
            }
        }
    }
    /**
     * Returns true when the nickname is rejected and the caller should stop. It shows its own
     * toast, and on success it stores the nickname in checkedNickname for bindPhone.
     */
    private fun isNicknameRejected():Boolean{
        // Runs the same scan as the nickname-only submit, on input_nickname. checkedNickname is
        // written before the scan, so a rejected name still remains in it.
        val strNick = input_nickname.value()
        if(!strNick.isNullOrEmpty() && strNick.length in 1..10) {
            checkedNickname = input_nickname.absValue()
            // 判断是否含有表情字符
            var contain = false

            var i = 0
            val len = checkedNickname.length
            while (i < len) {
                val codePoint = checkedNickname[i]
                if (codePoint.toInt() in 0xD800..0xDBFF) {
                    if (i + 1 < checkedNickname.count()) {
                        val low =
                                checkedNickname[i + 1].toInt()
                        val surrogatePair = 0x10000 + (codePoint.toInt() - 0xD800) * 0x400 + (low - 0xDC00)
                        if (surrogatePair in 0x1D000..0x1FAFF) {
                            contain = true
                            break
                        }
                    }
                } else if (codePoint.toInt() in 0x2100..0x27FF && codePoint.toInt() != 0x263b) {
                    contain = true
                    break
                } else if (codePoint.toInt() in 0x2B05..0x2B07) {
                    contain = true
                    break
                } else if (codePoint.toInt() in 0x2934..0x2935) {
                    contain = true
                    break
                }  else if (codePoint.toInt() in 0x3297..0x3299) {
                    contain = true
                    break
                } else if (codePoint.toInt() == 0xa9 || codePoint.toInt() == 0xae || codePoint.toInt() == 0x303d || codePoint.toInt() == 0x3030
                        || codePoint.toInt() == 0x2b55 || codePoint.toInt() == 0x2b1c || codePoint.toInt() == 0x2b1b
                        || codePoint.toInt() == 0x2b50 || codePoint.toInt() == 0x231a) {
                    contain = true
                    break
                }
                if (checkedNickname.count() > 1) {
                    if (i < checkedNickname.count() - 1) {
                        val nextChar = checkedNickname[i + 1].toInt()
                        if (nextChar == 8419) {
                            contain = true
                            break
                        }
                    }
                }
                i++
            }
            if (contain) {
                toast("不能设置表情符号哦!")
                return true
            }else {
                return false
            }

        } else {
            // Empty or out-of-range input leaves checkedNickname at its earlier value.
            toast("请正确输入昵称(1-10个字符哟)!")
            return true
        }
    }
    /**
     * 提交绑定数据
     */
    private fun submitBindPhone() {

        // Checks run in the order phone, code, nickname. The first failure shows a toast and stops
        // with no request. For phone and code it also moves focus to the bad field.
        val phone = input_phone.value()
        if (phone == null || phone.length != 11) {
            toast("请正确填写手机号码!")
            input_phone.requestFocus()
            return
        }
        val phoneNumber = input_phone.absValue()

        val verify = VerifyField.value()
        if (verify == null || verify.length != 4) {
            toast("请正确填写验证码!")
            VerifyField.requestFocus()
            return
        }
        val verifyCode = VerifyField.absValue()
        // The nickname field is shown and validated only when the user has no nickname. Otherwise
        // checkedNickname stays "" and is sent empty.
        if (data?.nickName == null || data?.nickName.equals("")) {
            if (isNicknameRejected()) {
                return
            }
        }
        // With results 10 the nickname is checked here even when the user already has one, so
        // checkedNickname is filled in that mode too.
        if (results == 10 && isNicknameRejected()) {
            return
        }
        // The server call runs on IO, and any failure becomes null. The name and token may be null
        // when data was not passed.
        launch(Dispatchers.Main) {
            val response = try {
                showLoadingDialog()
                withContext(Dispatchers.IO) {
                    runCatching {
                        apiService.eduServer().bindPhone(
                                data?.name,data?.token,phoneNumber,verifyCode,checkedNickname)
                    }.getOrNull()
                }
            } finally {
                cancelLoadingDialog()
            }
            if (response != null) {
                // Result 3 with results 10 tells the user to pick another number. Otherwise
                // CorrelationDialog is shown with name, token, code and number, and this activity
                // is registered as its click listener. Results other than 1 and 3 show nothing.
                if (response.result == 3) {
                    if (results == 10) {
                        toast("手机号已注册, 请更换手机号")
                    } else {
                        val dialog = CorrelationDialog(
                                data?.name,
                                data?.token,
                                verifyCode,
                                phoneNumber
                        )
                        dialog.setOnCorrelationClickListener(this@UserBindPhoneActivity)
                        dialog.show(supportFragmentManager, "userBindPhoneActivity")
                    }
                } else if (response.result == 1) {//绑定成功
                    // Stores the routed user object as current, records the sign-in and leaves for
                    // home. The success toast is issued after the navigation call.
                    UserContext.setCurrentUser(data)
                    MobclickAgent.onProfileSignIn(data?.name)
                    val postcard = ARouter.getInstance().build("/app/home")
                    postcard.navigationAndFinish(this@UserBindPhoneActivity)
                    toast("设置成功!")
                }
            } else {
                toast("网络错误，请稍后重试")
            }
        }
    }
    /**
     * Sends the name, token, code and phone delivered by the dialog's click to mergeAccount, with
     * the same loading dialog and null-on-failure handling as the other calls. Result 1 clears the
     * current user and closes this screen, and the toast asks the user to log in again. Any other
     * result or a failed call only shows a toast.
     */
    override fun onCorrelationClick(name: String?, token: String?, code: String, phone: String) {
        launch(Dispatchers.Main) {
            val response = try {
                showLoadingDialog()
                withContext(Dispatchers.IO) {
                    runCatching {
                        apiService.eduServer().mergeAccount(
                                name,token,code, phone
                        )
                    }.getOrNull()
                }
            } finally {
                cancelLoadingDialog()
            }
            if (response != null) {
                if (response.result == 1) {
                    UserContext.setCurrentUser(null)
                    finish()
                    toast("数据合并成功, 请登录!")
                } else {
                    toast("数据合并失败, 请联系客服!")
                }
            } else {
                toast("网络错误，请稍后重试")
            }
        }
    }
}
