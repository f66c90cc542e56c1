/*
 * Validates and constrains text input. String? checks accept a phone number, email, verify code,
 * password, account name or nick name by length or regex, and the TextView overloads apply the
 * same rules to value(). The *Rule functions set a TextView's input type and filters to restrict
 * typing. containsEmoji scans chars for emoji-like code points, and the last three functions read
 * device identity and version.
 */
package site.cytelin.edu.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.InputFilter
import android.text.InputType
import android.text.LoginFilter
import android.text.method.PasswordTransformationMethod
import android.widget.TextView
import java.util.regex.Pattern
import site.cytelin.edu.extensions.value

fun TextView.isPhoneNumber():Boolean{
    return value().isPhoneNumber()
}
/**
 * Only the length is checked, so any 11-character string passes and null fails.
 */
fun String?.isPhoneNumber():Boolean{
    if(this != null && this.length == 11){
        return true
    }
    return false
}

fun TextView.isEmail():Boolean{
    val emailValue = this.value()
    return emailValue.isEmail()
}

fun TextView.isVerifyCode():Boolean{
    return value().isVerifyCode()
}

fun String?.isVerifyCode():Boolean{
    if(this.isNullOrEmpty())
        return false
    // Exactly 4 characters, the same limit smsCodeRule puts on the field.
    return this.length == 4
}
fun TextView.isPassWords():Boolean{
    // Any non-empty text passes, and a null value() counts as false, matching String?.isPassWords.
    return value()?.isNotEmpty() ?: false
}
fun String?.isPassWords():Boolean{
    return if(this.isNullOrEmpty()){
        false
    }else{
        true
    }
}

fun TextView.isPassword():Boolean{
    val pawValue = this.value()
    if(pawValue == null){
        return  false
    }
    if(pawValue.isEmpty())
        return false
    val length = pawValue.length
    // Inclusive bounds: 5 characters fails, 6 and 16 pass, and 17 fails, the same as
    // String?.isPassword.
    return length in 6..16
}
fun String?.isPassword():Boolean{
    if(this.isNullOrEmpty()){
        return false
    }
    val length = this.length
    return length in 6..16
}

fun TextView.isAccountName():Boolean{
    val nameValue = this.value()
    if(nameValue == null){
        return  false
    }
    if(nameValue.isEmpty())
        return false
    val length = nameValue.length
    // The upper bound matches the 16-character filter in accountNameRule.
    return length in 6..16
}
fun String?.isAccountName():Boolean{
    if(this.isNullOrEmpty()){
        return false
    }
    val length = this.length
    return length in 6..16
}
fun TextView.isUserNickName():Boolean{
    val nameValue = this.value()
    if(nameValue == null){
        return  false
    }
    if(nameValue.isEmpty())
        return false
    val length = nameValue.length
    // 1 to 10 characters, the same cap userNickNameRule sets.
    return length in 1..10
}
fun String?.isUserNickName():Boolean{
    if(this.isNullOrEmpty()){
        return false
    }
    val length = this.length
    return length in 1..10
}

fun TextView.isNotEmpty():Boolean{
    // Uses isNotBlank, so whitespace-only text counts as empty here, while isPassWords accepts it.
    return value()?.isNotBlank() ?: false
}

fun String?.isEmail(): Boolean {
    if (this != null && this != "") {
        // The local part is alphanumeric runs, each optionally followed by one '-', '|' or '.',
        // ending in an alphanumeric. The domain is labels ending in '.', then two or more letters.
        // For example, a.b@x-y.com matches.
        val emailPattern =
                "^([a-z0-9A-Z]+[-|.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"
        val p = Pattern.compile(emailPattern)
        val m = p.matcher(this)
        return m.matches()
    }
    return false
}


/**
 * Each rule assigns a fresh filters array, replacing any filters already on the view, so add extra
 * filters after calling a rule.
 */
fun TextView.phoneRule(){
    inputType = InputType.TYPE_CLASS_PHONE
    filters = arrayOf(
            InputFilter.LengthFilter(11)
    )
}
fun TextView.accountNameRule(){
    inputType = InputType.TYPE_CLASS_TEXT
    // UsernameFilterGeneric drops typed characters it does not accept as username characters.
    filters = arrayOf(
            LoginFilter.UsernameFilterGeneric(),
            InputFilter.LengthFilter(16)
    )
}

fun TextView.userNickNameRule(){
    inputType = InputType.TYPE_CLASS_TEXT
    filters = arrayOf(
            InputFilter.LengthFilter(10)
    )
}

fun TextView.schoolNumberRule(){

    // Restricts characters only, with no length limit.
    inputType = InputType.TYPE_CLASS_TEXT
    filters = arrayOf(
              LoginFilter.UsernameFilterGeneric()
    )
}

fun TextView.passwordRule(){
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
    filters = arrayOf(
            InputFilter.LengthFilter(20),
            LoginFilter.UsernameFilterGeneric()
    )
    transformationMethod = PasswordTransformationMethod.getInstance()
}

fun TextView.realNameRule(){
    inputType = InputType.TYPE_CLASS_TEXT
    filters = arrayOf(
            InputFilter.LengthFilter(8)
    )
}

fun TextView.smsCodeRule(){
    // Numeric keyboard and a 4-character cap, matching isVerifyCode.
    inputType = InputType.TYPE_CLASS_NUMBER
    filters = arrayOf(
            LoginFilter.UsernameFilterGeneric(),
            InputFilter.LengthFilter(4)
    )
}

/**
 * Returns true at the first char in the listed ranges or values, with U+263B excluded from the
 * first range. It also returns true when any char is followed by U+20E3. Empty input returns
 * false.
 */
fun containsEmoji(source: String): Boolean {
    val len = source.length
    for (i in 0 until len) {
        val codePoint = source[i]
        if (codePoint in '\ud800'..'\udbff') {
            // high surrogate: combine with the following low surrogate into a full code point
            if (len > 1 && i < len - 1) {
                val fullCodePoint = (codePoint - '\ud800') * 1024 + (source[i + 1] - '\udc00') + 65536
                if (fullCodePoint in 118784..128895) {
                    return true
                }
            }
        } else {

            if (codePoint in '\u2100'..'\u27FF' && codePoint != '\u263b'){
                return true
            }
            else if (codePoint in '\u2B05'..'\u2b07' ){
                return true
            }
            else if (codePoint in '\u2934'..'\u2935' ){
                return true
            }
            else if(codePoint in  '\u3297'..'\u3299' ){
                return true
            }
            else if(codePoint == '\u00a9' || codePoint == '\u00ae' || codePoint == '\u303d' || codePoint == '\u3030'
                    || codePoint == '\u2b55' || codePoint == '\u2b1c' || codePoint == '\u2b1b'|| codePoint == '\u2b50' || codePoint == '\u231a'){
                return true
            }
            else if (len > 1 && i < len - 1 ) {
                val nextCodePoint = source[i + 1]
                if (nextCodePoint == '\u20e3'){
                    return true
                }
            }
        }
    }
    return false
}

//手机IMEI的获取
fun getIMEI(ctx: Context):String?{
    val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Reading deviceId requires the READ_PHONE_STATE permission.
    return telephonyManager.deviceId
}

//android系统版本号
fun getSystemVersion(): String{
    // The user-visible release string, not the numeric SDK_INT.
    return Build.VERSION.RELEASE
}
//手机型号
fun getSystemModel(): String{
    return Build.MODEL
}
