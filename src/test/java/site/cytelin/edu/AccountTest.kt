/*
 * Drives the account screens under Robolectric against the stub CourseServer from
 * Support.server(), checking both what the app shows and what the server holds afterwards. Each
 * test starts with a fresh server and no current member. Helpers type into fields, click buttons
 * and poll with Support.waitUntil until a toast, a finishing activity, a started activity or a
 * change on the server shows that the asynchronous work has ended. SMS codes are read from the
 * server's smsOutbox, keyed by phone number.
 */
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import site.cytelin.edu.stub.CourseServer
import site.cytelin.edu.user.CorrelationDialog
import site.cytelin.edu.user.UserAccountWrittenActivity
import site.cytelin.edu.user.UserBindPhoneActivity
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.user.UserFindPasswordActivity
import site.cytelin.edu.user.UserModifyPasswordActivity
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
        // Clears the current member, so no test inherits a sign-in from an earlier one.
        runBlocking { UserContext.setCurrentUser(null) }
    }

    /**
     * Builds the activity from an explicit intent and runs setup(), which takes it through create,
     * start and resume before it is used.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>) = Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    private fun type(activity: android.app.Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Asks for an SMS code with the button [id] and reads it where the server "sent" it. */
    private fun smsCode(activity: android.app.Activity, id: Int, phone: String): String {
        // Drops any earlier code for this phone, so the wait below can only see the code this
        // click asks for.
        server.smsOutbox.remove(phone)
        activity.findViewById<TextView>(id).performClick()
        // Waits for both the stored code and the sent toast, so the screen has handled the
        // server's answer before the test goes on.
        Support.waitUntil("sms") { server.smsOutbox[phone] != null && ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        return server.smsOutbox[phone]!!
    }

    /**
     * Gives a code that differs from the real one: 1234 maps to 4321, and every other code maps to
     * 1234.
     */
    private fun wrong(code: String) = if (code == "1234") "4321" else "1234"

    /** Presses [button] and waits for the toast [text]. */
    private fun refused(activity: android.app.Activity, button: Int, text: String) {
        // Toasts are reset first, so an identical toast left from an earlier step cannot end the
        // wait.
        ShadowToast.reset()
        activity.findViewById<Button>(button).performClick()
        Support.waitUntil(text) { ShadowToast.getTextOfLatestToast() == text }
    }

    private fun signInWithPassword(name: String, password: String): Boolean {
        val login = open(UserNewLoginActivity::class.java)
        type(login, R.id.loginUserEdit, name)
        type(login, R.id.loginPassEdit, password)
        ShadowToast.reset()
        login.findViewById<Button>(R.id.loginWithAccounts).performClick()
        // The wait ends on either outcome: success finishes the login screen and a refusal shows a
        // toast. The result is then read from UserContext.
        Support.waitUntil("login answer") { login.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        return UserContext.hasLogin()
    }

    @Test
    fun passwordSignInStoresTheMember() {
        assertTrue(signInWithPassword("student01", "123456"))
        // The name, token and grade are all checked against the stub's student01, so they show
        // what sign-in stored.
        assertEquals("student01", UserContext.userName)
        assertEquals(server.member("student01")!!.token, UserContext.userToken)
        assertEquals("初二", UserContext.grade)
    }

    @Test
    fun smsSignInRefusesAWrongCode() {
        val login = open(UserNewLoginActivity::class.java)
        login.findViewById<RadioButton>(R.id.type_sms).performClick()
        type(login, R.id.loginPhoneEdit, "13800000001")
        // This phone belongs to student01, as the last assertion of the test shows.
        val code = smsCode(login, R.id.loginVerifyCodeFetchViews, "13800000001")
        type(login, R.id.loginVerifyCodeEdit, wrong(code))
        login.findViewById<Button>(R.id.loginWithPhones).performClick()
        Support.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "参数错误" }
        assertFalse(UserContext.hasLogin())

        // The same code still works after the refusal, so a wrong attempt does not use it up.
        type(login, R.id.loginVerifyCodeEdit, code)
        login.findViewById<Button>(R.id.loginWithPhones).performClick()
        Support.waitUntil("signed in") { UserContext.hasLogin() }
        assertEquals("student01", UserContext.userName)
    }

    @Test
    fun registerSignsTheNewMemberInOnceNamed() {
        val reg = open(UserNewRegActivity::class.java)
        type(reg, R.id.phoneFields, "13900000009")
        val code = smsCode(reg, R.id.sendVerifyButtons, "13900000009")
        type(reg, R.id.verifyCodeFields, code)
        type(reg, R.id.passwordFields, "secret99")
        reg.findViewById<Button>(R.id.submitRegs).performClick()
        // The first submit is refused until the terms box is ticked.
        Support.waitUntil("terms asked") { ShadowToast.getTextOfLatestToast() == "请阅读并同意用户协议" }
        reg.findViewById<CheckBox>(R.id.agreeCbs).isChecked = true
        reg.findViewById<Button>(R.id.submitRegs).performClick()
        // the new member has no nickname yet: the sign-in after registering asks for one first
        Support.waitUntil("nickname asked") { shadowOf(reg).peekNextStartedActivity() != null }
        val asked = shadowOf(reg).nextStartedActivity
        assertEquals(UserBindPhoneActivity::class.java.name, asked.component!!.className)
        // results tells the bind screen which case it serves: 8 here, where a nickname is asked,
        // and 9 in the phone-binding test below.
        assertEquals(8, asked.getIntExtra("results", 0))
        // The captured intent is replayed into a real activity, so the screen gets the extras the
        // register flow set.
        val bind = Robolectric.buildActivity(UserBindPhoneActivity::class.java, asked).setup().get()
        type(bind, R.id.ed_nick_names, "新同学")
        bind.findViewById<Button>(R.id.StartLearn).performClick()
        Support.waitUntil("signed in") { UserContext.hasLogin() }
        // A member registered by phone has that phone as its user name.
        assertEquals("13900000009", UserContext.userName)
        // The nickname typed on the bind screen is what the server stores.
        assertEquals("新同学", server.member("13900000009")!!.nickName)
    }

    @Test
    fun findPasswordThenSignInWithTheNewOne() {
        val find = open(UserFindPasswordActivity::class.java)
        type(find, R.id.phoneField, "13800000001")
        type(find, R.id.verifyCodeField, smsCode(find, R.id.sendVerifyButton, "13800000001"))
        type(find, R.id.newPassField, "newpass1")
        find.findViewById<Button>(R.id.loginWithAccount).performClick()
        // The screen finishing marks the change as done.
        Support.waitUntil("changed") { find.isFinishing }
        // After the reset, the old password is refused and the new one is accepted.
        assertFalse(signInWithPassword("student01", "123456"))
        assertTrue(signInWithPassword("student01", "newpass1"))
    }

    @Test
    fun changingPasswordOrPhoneNeedsTheCodeSentToTheMembersPhone() {
        assertTrue(signInWithPassword("student01", "123456"))
        val pass = open(UserModifyPasswordActivity::class.java)
        type(pass, R.id.phoneField, "13800000001")
        val code = smsCode(pass, R.id.sendVerifyButton, "13800000001")
        type(pass, R.id.verifyCodeField, wrong(code))
        type(pass, R.id.newPassField, "newpass2")
        // A wrong code is refused with a toast; the right code below finishes the screen.
        refused(pass, R.id.loginWithAccount, "操作失败")
        type(pass, R.id.verifyCodeField, code)
        pass.findViewById<Button>(R.id.loginWithAccount).performClick()
        Support.waitUntil("password changed") { pass.isFinishing }
        // The server keeps only the MD5 of the new password, so the check goes through the stub's
        // own md5.
        assertEquals(CourseServer.md5("newpass2"), server.member("student01")!!.passwordMd5)

        val change = open(UserModifyPhoneActivity::class.java)
        type(change, R.id.phoneField, "13800000001")
        type(change, R.id.newPhoneFiled, "13800000002")
        // The code goes to the member's current phone, not to the new number.
        val phoneCode = smsCode(change, R.id.sendVerifyButton, "13800000001")
        type(change, R.id.verifyCodeField, wrong(phoneCode))
        refused(change, R.id.loginWithAccount, "操作失败")
        type(change, R.id.verifyCodeField, phoneCode)
        // The server refuses 13800000002 as a number that already exists, even with the right
        // code.
        refused(change, R.id.loginWithAccount, "新号码已经存在")
        type(change, R.id.newPhoneFiled, "13700000007")
        change.findViewById<Button>(R.id.loginWithAccount).performClick()
        Support.waitUntil("phone changed") { change.isFinishing }
        // The member keeps its account; only the phone changes.
        assertEquals("13700000007", server.member("student01")!!.phone)
    }

    @Test
    fun cancelledAccountCannotSignIn() {
        assertTrue(signInWithPassword("student01", "123456"))
        val written = open(UserAccountWrittenActivity::class.java)
        // Each attempt opens the WrittenDialog again and presses its confirm button after
        // resetting toasts, so the wait that follows sees only this attempt's toast.
        fun confirmWith(password: String) {
            type(written, R.id.passwrodInput, password)
            written.findViewById<Button>(R.id.AccountWrittens).performClick()
            Support.waitUntil("confirm") { written.supportFragmentManager.fragments.any { it is WrittenDialog } }
            val dialog = written.supportFragmentManager.fragments.first { it is WrittenDialog } as WrittenDialog
            ShadowToast.reset()
            dialog.requireView().findViewById<Button>(R.id.btn_written).performClick()
        }
        // the password goes as typed: its MD5 is not the password
        confirmWith(CourseServer.md5("123456"))
        // The MD5 form is refused, and the member stays signed in.
        Support.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "注销失败, 请检查您的登录密码是否正确!" }
        assertTrue(UserContext.hasLogin())
        confirmWith("123456")
        Support.waitUntil("cancelled") { server.member("student01") == null }
        // The app signs out after the server has dropped the member.
        Support.waitUntil("signed out") { !UserContext.hasLogin() }
        // A cancelled account can no longer sign in with its old password.
        assertFalse(signInWithPassword("student01", "123456"))
        // the sign-in and the cancelling send the password in the request's body, not in its address
        assertTrue(server.queries.none { "password" in it })
    }

    @Test
    fun signInOpensTheRouteThatAskedForIt() {
        // target_uri and target_args are the extras the login screen's injector reads into
        // targetUri and targetBundle.
        val intent = Intent(RuntimeEnvironment.getApplication(), UserNewLoginActivity::class.java)
            .putExtra("target_uri", "/login/coupon").putExtra("target_args", android.os.Bundle())
        val login = Robolectric.buildActivity(UserNewLoginActivity::class.java, intent).setup().get()
        type(login, R.id.loginUserEdit, "student01")
        type(login, R.id.loginPassEdit, "123456")
        login.findViewById<Button>(R.id.loginWithAccounts).performClick()
        Support.waitUntil("resumed route") { shadowOf(login).peekNextStartedActivity() != null }
        // The route /login/coupon resolves to CouponActivity, which starts once sign-in succeeds.
        assertEquals(site.cytelin.edu.ui.CouponActivity::class.java.name,
            shadowOf(login).nextStartedActivity.component!!.className)
        // The login screen closes itself after handing over to the route.
        assertTrue(login.isFinishing)
    }

    @Test
    fun aMemberWithoutAPhoneBindsOneAndMergesItsAccountWithAValidCode() {
        // Adds a second member, other02, who holds phone 13600000006 and course 104, both of which
        // the merge should move to student03.
        server.members += CourseServer.Member("900", "other02", CourseServer.md5("x"), "13600000006", 2, "", "", 0, "")
        server.member("other02")!!.bought += "104"
        val login = open(UserNewLoginActivity::class.java)
        // student03 signs in with a password, and the app then asks for a phone before completing
        // sign-in.
        type(login, R.id.loginUserEdit, "student03")
        type(login, R.id.loginPassEdit, "123456")
        login.findViewById<Button>(R.id.loginWithAccounts).performClick()
        Support.waitUntil("phone asked") { shadowOf(login).peekNextStartedActivity() != null }
        val asked = shadowOf(login).nextStartedActivity
        assertEquals(UserBindPhoneActivity::class.java.name, asked.component!!.className)
        assertEquals(9, asked.getIntExtra("results", 0))
        // The member is not signed in yet: sign-in waits for the phone to be bound.
        assertFalse(UserContext.hasLogin())
        val bind = Robolectric.buildActivity(UserBindPhoneActivity::class.java, asked).setup().get()
        type(bind, R.id.input_phone, "13600000006")
        val code = smsCode(bind, R.id.sendVerifyButton, "13600000006")
        type(bind, R.id.VerifyField, code)
        /** Binds the phone, which another account holds: the app offers to merge. */
        fun mergeOffer(): CorrelationDialog {
            bind.findViewById<Button>(R.id.bindWithPhone).performClick()
            // Waits until the merge dialog, found by its tag, is resumed, so its view and button
            // exist.
            Support.waitUntil("merge asked") { (bind.supportFragmentManager.findFragmentByTag("userBindPhoneActivity") as? CorrelationDialog)?.isResumed == true }
            ShadowToast.reset()
            return bind.supportFragmentManager.findFragmentByTag("userBindPhoneActivity") as CorrelationDialog
        }
        val first = mergeOffer()
        // a code no longer pending merges nothing
        server.smsOutbox.clear()
        // The pending code was cleared, so the merge is refused and other02 survives.
        first.requireView().findViewById<Button>(R.id.btn_corre).performClick()
        Support.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "数据合并失败, 请联系客服!" }
        assertTrue(server.member("other02") != null)
        // Puts the same code back as pending, so the second offer's merge is accepted.
        server.smsOutbox["13600000006"] = code
        mergeOffer().requireView().findViewById<Button>(R.id.btn_corre).performClick()
        Support.waitUntil("merged") { server.member("other02") == null }
        // After the merge, student03 holds the phone and other02's bought course, and other02 is
        // gone.
        assertEquals("13600000006", server.member("student03")!!.phone)
        assertTrue("104" in server.member("student03")!!.bought)
    }
}
