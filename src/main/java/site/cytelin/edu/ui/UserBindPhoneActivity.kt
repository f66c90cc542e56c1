/*
 * A screen for binding a phone number that limits the phone and code inputs and lets the send
 * button request an SMS code. On submit it checks both fields and then shows CorrelationDialog.
 * The activity registers itself as the dialog's listener, so a confirm tap calls back into
 * onCorrelationClick.
 */
package site.cytelin.edu.ui

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.LoginFilter
import android.widget.Button
import android.widget.EditText
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.absValue
import site.cytelin.edu.extensions.bindSmsCodeHandler
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.apiService
import site.cytelin.edu.ui.helpers.toast

/**
 * 绑定手机
 */

class UserBindPhoneActivity: CoreActivity(),CorrelationDialog.Companion.OnCorrelationClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_bind_phone)

        topBarHelper.setTitle("绑定手机")


        //限制手机号输入
        findViewById<EditText>(R.id.input_phone).apply {

            inputType = InputType.TYPE_CLASS_PHONE
            // The 11-character cap matches the exact length that submitBindPhone requires.
            filters = arrayOf(InputFilter.LengthFilter(11))

        }

        //验证码最多4位
        findViewById<EditText>(R.id.VerifyField).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // Filters apply in array order, so UsernameFilterGeneric runs before the 4-character
            // cap, and that cap matches the length check on submit.
            filters = arrayOf<InputFilter>(LoginFilter.UsernameFilterGeneric(),InputFilter.LengthFilter(4))
        }


        findViewById<Button>(R.id.sendVerifyButton).apply {

            // The block looks up both fields when it runs and passes the EditText views
            // themselves, not their text, to sendSmsCode.
            bindSmsCodeHandler {
                val inputPhone = this@UserBindPhoneActivity.findViewById<EditText>(R.id.input_phone)
                val verifyField = this@UserBindPhoneActivity.findViewById<EditText>(R.id.VerifyField)
                apiService.sendSmsCode(inputPhone,verifyField)
            }
        }

        findViewById<Button>(R.id.bindWithPhone).setOnClickListener {
            submitBindPhone()
        }

    }

    private fun submitBindPhone() {

        val inputPhone = findViewById<EditText>(R.id.input_phone).value()
        val inputVerify = findViewById<EditText>(R.id.VerifyField)

        // A null from value() or any length other than 11 is rejected. For example, a 10-digit
        // entry shows the toast and returns before the code is checked.
        if(inputPhone==null||inputPhone.length!=11){
            toast("请正确填写手机号码")
            findViewById<EditText>(R.id.phoneField).requestFocus()
            return
        }
        findViewById<EditText>(R.id.input_phone).absValue()

        val inputVerifyValue = inputVerify.value()
        // The code must be exactly 4 characters, so "123" stops here and the dialog is never
        // shown.
        if(inputVerifyValue==null||inputVerifyValue.length!=4){
            toast("请正确填写验证码")
            findViewById<EditText>(R.id.verifyCodeField).requestFocus()
            return
        }
        inputVerify.absValue()


        // The dialog is reached only after both checks pass.
        val dialog = CorrelationDialog().apply {
            this.setOnCorrelationClickListener(this@UserBindPhoneActivity)
        }

        dialog.show(supportFragmentManager, "UserBindPhoneActivity")

    }

    override fun onCorrelationClick() {
    }


}
