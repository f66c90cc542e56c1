package site.cytelin.edu

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import site.cytelin.edu.stub.CourseServer
import site.cytelin.edu.user.UserAccountWrittenActivity
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.user.UserFindPasswordActivity
import site.cytelin.edu.user.UserModifyPhoneActivity
import site.cytelin.edu.user.UserNewLoginActivity
import site.cytelin.edu.user.UserNewRegActivity
import site.cytelin.edu.user.WrittenDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: CourseServer

    @Before
    fun signedOut() {
        server = Support.server()
        runBlocking { UserContext.setCurrentUser(null) }
    }

    private fun <T : android.app.Activity> open(cls: Class<T>) = Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    private fun type(activity: android.app.Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Asks for an SMS code with the button [id] and reads it where the server "sent" it. */
    private fun smsCode(activity: android.app.Activity, id: Int, phone: String): String {
        server.smsOutbox.remove(phone)
        activity.findViewById<TextView>(id).performClick()
        Support.waitUntil("sms") { server.smsOutbox[phone] != null && ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        return server.smsOutbox[phone]!!
    }

    private fun signInWithPassword(name: String, password: String): Boolean {
        val login = open(UserNewLoginActivity::class.java)
        type(login, R.id.loginUserEdit, name)
        type(login, R.id.loginPassEdit, password)
        ShadowToast.reset()
        login.findViewById<Button>(R.id.loginWithAccounts).performClick()
        Support.waitUntil("login answer") { login.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        return UserContext.hasLogin()
    }

    @Test
    fun passwordSignInStoresTheMember() {
        assertTrue(signInWithPassword("student01", "123456"))
        assertEquals("student01", UserContext.userName)
        assertEquals(server.member("student01")!!.token, UserContext.userToken)
        assertEquals("初二", UserContext.grade)
    }

    @Test
    fun smsSignInRefusesAWrongCode() {
        val login = open(UserNewLoginActivity::class.java)
        login.findViewById<RadioButton>(R.id.type_sms).performClick()
        type(login, R.id.loginPhoneEdit, "13800000001")
        val code = smsCode(login, R.id.loginVerifyCodeFetchViews, "13800000001")
        type(login, R.id.loginVerifyCodeEdit, if (code == "1234") "4321" else "1234")
        login.findViewById<Button>(R.id.loginWithPhones).performClick()
        Support.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "参数错误" }
        assertFalse(UserContext.hasLogin())

        type(login, R.id.loginVerifyCodeEdit, code)
        login.findViewById<Button>(R.id.loginWithPhones).performClick()
        Support.waitUntil("signed in") { UserContext.hasLogin() }
        assertEquals("student01", UserContext.userName)
    }

    @Test
    fun registerThenSignIn() {
        val reg = open(UserNewRegActivity::class.java)
        type(reg, R.id.phoneFields, "13900000009")
        val code = smsCode(reg, R.id.sendVerifyButtons, "13900000009")
        type(reg, R.id.verifyCodeFields, code)
        type(reg, R.id.passwordFields, "secret99")
        reg.findViewById<Button>(R.id.submitRegs).performClick()
        Support.waitUntil("terms asked") { ShadowToast.getTextOfLatestToast() == "请阅读并同意用户协议" }
        reg.findViewById<CheckBox>(R.id.agreeCbs).isChecked = true
        reg.findViewById<Button>(R.id.submitRegs).performClick()
        Support.waitUntil("registered") { server.member("13900000009") != null }
        assertTrue(signInWithPassword("13900000009", "secret99"))
    }

    @Test
    fun findPasswordThenSignInWithTheNewOne() {
        val find = open(UserFindPasswordActivity::class.java)
        type(find, R.id.phoneField, "13800000001")
        type(find, R.id.verifyCodeField, smsCode(find, R.id.sendVerifyButton, "13800000001"))
        type(find, R.id.newPassField, "newpass1")
        find.findViewById<Button>(R.id.loginWithAccount).performClick()
        Support.waitUntil("changed") { find.isFinishing }
        assertFalse(signInWithPassword("student01", "123456"))
        assertTrue(signInWithPassword("student01", "newpass1"))
    }

    @Test
    fun changePhoneWhileSignedIn() {
        assertTrue(signInWithPassword("student01", "123456"))
        val change = open(UserModifyPhoneActivity::class.java)
        type(change, R.id.phoneField, "13800000001")
        type(change, R.id.newPhoneFiled, "13700000007")
        type(change, R.id.verifyCodeField, smsCode(change, R.id.sendVerifyButton, "13800000001"))
        change.findViewById<Button>(R.id.loginWithAccount).performClick()
        Support.waitUntil("phone changed") { change.isFinishing }
        assertEquals("13700000007", server.member("student01")!!.phone)
    }

    @Test
    fun cancelledAccountCannotSignIn() {
        assertTrue(signInWithPassword("student01", "123456"))
        val written = open(UserAccountWrittenActivity::class.java)
        type(written, R.id.passwrodInput, "123456")
        written.findViewById<Button>(R.id.AccountWrittens).performClick()
        Support.waitUntil("confirm") { written.supportFragmentManager.fragments.any { it is WrittenDialog } }
        val dialog = written.supportFragmentManager.fragments.first { it is WrittenDialog } as WrittenDialog
        dialog.requireView().findViewById<Button>(R.id.btn_written).performClick()
        Support.waitUntil("cancelled") { server.member("student01") == null }
        assertNotNull(server.members.first { it.name == "student01" })
        Support.waitUntil("signed out") { !UserContext.hasLogin() }
        assertFalse(signInWithPassword("student01", "123456"))
    }

    @Test
    fun signInOpensTheRouteThatAskedForIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UserNewLoginActivity::class.java)
            .putExtra("target_uri", "/login/coupon").putExtra("target_args", android.os.Bundle())
        val login = Robolectric.buildActivity(UserNewLoginActivity::class.java, intent).setup().get()
        type(login, R.id.loginUserEdit, "student01")
        type(login, R.id.loginPassEdit, "123456")
        login.findViewById<Button>(R.id.loginWithAccounts).performClick()
        Support.waitUntil("resumed route") { org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(site.cytelin.edu.ui.CouponActivity::class.java.name,
            org.robolectric.Shadows.shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun bindingAPhoneOfAnotherAccountMergesThem() {
        assertTrue(signInWithPassword("student01", "123456"))
        server.members += CourseServer.Member("900", "other02", CourseServer.md5("x"), "13600000006", 2, "", "", 0, "")
        server.member("other02")!!.bought += "104"
        val data = """{"name":"student01","token":"${UserContext.userToken}","nickName":"小陈","memberTypeID":2}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), site.cytelin.edu.user.UserBindPhoneActivity::class.java)
            .putExtra("results", 9).putExtra("data", data)
        val bind = Robolectric.buildActivity(site.cytelin.edu.user.UserBindPhoneActivity::class.java, intent).setup().get()
        type(bind, R.id.input_phone, "13600000006")
        type(bind, R.id.VerifyField, smsCode(bind, R.id.sendVerifyButton, "13600000006"))
        bind.findViewById<Button>(R.id.bindWithPhone).performClick()
        Support.waitUntil("merge asked") { bind.supportFragmentManager.findFragmentByTag("userBindPhoneActivity") != null }
        val dialog = bind.supportFragmentManager.findFragmentByTag("userBindPhoneActivity") as site.cytelin.edu.user.CorrelationDialog
        dialog.requireView().findViewById<Button>(R.id.btn_corre).performClick()
        Support.waitUntil("merged") { server.member("other02") == null }
        assertEquals("13600000006", server.member("student01")!!.phone)
        assertTrue("104" in server.member("student01")!!.bought)
    }
}
