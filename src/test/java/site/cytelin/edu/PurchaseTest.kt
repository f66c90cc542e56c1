/*
 * Exercises the buying path against a fresh stub CourseServer, with student01 signed in before
 * every test. The path runs through course detail and favourites, the cart, the pay screen with
 * scan and wallet options, and the orders and coupons lists, plus the login redirect for a
 * protected route. Courses travel between screens as JSON in intent extras built by course().
 * Assertions read both the screens and the server's own records, its orders and members, after
 * waiting on each network result.
 */
package site.cytelin.edu

import android.content.Intent
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import site.cytelin.edu.services.api.vo.CouponData
import site.cytelin.edu.services.api.vo.OrderData
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.stub.CourseServer
import site.cytelin.edu.ui.CouponActivity
import site.cytelin.edu.ui.CourseCartActivity
import site.cytelin.edu.ui.CourseDetailActivity
import site.cytelin.edu.ui.pay.PayActivity
import site.cytelin.edu.ui.pay.PayCheckOrderActivity
import site.cytelin.edu.ui.pay.PayScanDialog
import site.cytelin.edu.ui.pay.PaySuccessActivity
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.user.UserNewLoginActivity

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * Assigned in signIn before each test, so no test sees another test's orders or members.
     */
    private lateinit var server: CourseServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        server = Support.server()
        Support.signIn(server)
    }

    /**
     * Only the id varies. The price of 30 is what the order total check for course 101 relies on.
     */
    private fun course(id: String) = """{"id":"$id","name":"二次函数入门","mid":11,"truename":"王老师","price":30,"state":1,"starttime":"2026-12-12 19:00","endtime":"2026-12-12 20:00"}"""

    private fun listItems(activity: android.app.Activity, id: Int) = (activity.findViewById<RecyclerView>(id).adapter as MultiTypeAdapter).items

    @Test
    fun courseDetailShowsTheServerDataAndRecordsAFavourite() {
        // The course goes in as the unitModel JSON and the teacher as tid. The description shown
        // is not in this JSON, so it must come from the server.
        val intent = Intent(app, CourseDetailActivity::class.java).putExtra("unitModel", course("101")).putExtra("tid", "11")
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        Support.waitUntil("detail") { detail.findViewById<TextView>(R.id.detailDesc).text.isNotEmpty() }
        assertEquals("从图像认识二次函数。", detail.findViewById<TextView>(R.id.detailDesc).text.toString())
        assertEquals("立即购买", detail.findViewById<TextView>(R.id.actionBuy).text.toString())
        detail.findViewById<AppCompatCheckedTextView>(R.id.actionFav).performClick()
        // Both the checked state and the server's favourites set are asserted, so a toggle that
        // never reached the server fails.
        Support.waitUntil("favourite") { detail.findViewById<AppCompatCheckedTextView>(R.id.actionFav).isChecked }
        assertEquals(setOf("101"), server.member("student01")!!.favourites)
    }

    /**
     * Opens PayActivity with a one-course payList, picks the given payment option and pays. It
     * returns as soon as the server holds an order, whether or not that order was paid.
     */
    private fun pay(option: Int): PayActivity {
        val intent = Intent(app, PayActivity::class.java).putExtra("payList", "[${course("101")}]")
        val pay = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        pay.findViewById<RadioButton>(option).isChecked = true
        pay.findViewById<TextView>(R.id.payAction).performClick()
        Support.waitUntil("order") { server.orders.isNotEmpty() }
        return pay
    }

    /**
     * Each call starts a new cart activity for one course id and waits until that id shows among
     * the rows. Because the cart persists, a later call also lists the earlier ids.
     */
    private fun cart(cid: String): CourseCartActivity {
        val cart = Robolectric.buildActivity(CourseCartActivity::class.java, Intent(app, CourseCartActivity::class.java).putExtra("cid", cid)).setup().get()
        Support.waitUntil("cart") { listItems(cart, R.id.cartList).any { (it as UnitCourseModel).id == cid } }
        return cart
    }

    @Test
    fun theCartKeepsItsCoursesAndAScanPaymentWaitsUnpaidUntilTheOrderIsPaid() {
        // This call's activity is dropped; only its effect of adding 101 to the cart is kept.
        cart("101")
        val cart = cart("103")
        assertEquals(listOf("101", "103"), listItems(cart, R.id.cartList).map { (it as UnitCourseModel).id })
        cart.findViewById<CheckBox>(R.id.allCheck).performClick()
        // allCheck selects every row. With 101 at 30, course 103 accounts for the other 50 of the
        // ￥80 total.
        assertEquals("￥80", cart.findViewById<TextView>(R.id.totalPrice).text.toString())
        cart.findViewById<TextView>(R.id.payBtn).performClick()
        Support.waitUntil("pay screen") { shadowOf(cart).peekNextStartedActivity() != null }
        // The intent the cart started is replayed into a real PayActivity, so it carries the
        // cart's selection.
        val pay = Robolectric.buildActivity(PayActivity::class.java, shadowOf(cart).nextStartedActivity).setup().get()
        pay.findViewById<RadioButton>(R.id.payFace).isChecked = true
        pay.findViewById<TextView>(R.id.payAction).performClick()
        // Scan payment shows a dialog tagged pay-dialog. The order already exists but stays at
        // status 0 until it is paid.
        Support.waitUntil("scan dialog") { pay.supportFragmentManager.findFragmentByTag("pay-dialog") is PayScanDialog }
        assertEquals(0, server.orders.single().status)
        assertEquals("￥80.00", (pay.supportFragmentManager.findFragmentByTag("pay-dialog") as PayScanDialog)
            .requireView().findViewById<TextView>(R.id.money).text.toString())

        // The order is marked paid on the server side with no click in the app. The pay screen
        // must notice this by itself and go on to PaySuccessActivity, after which both courses
        // count as bought.
        server.markPaid(server.orders.single().orderNum)
        Support.waitUntil("pay success") { shadowOf(pay).peekNextStartedActivity() != null }
        assertEquals(PaySuccessActivity::class.java.name, shadowOf(pay).nextStartedActivity.component!!.className)
        assertEquals(setOf("101", "103"), server.member("student01")!!.bought)
    }

    @Test
    fun walletPaymentWithoutAWalletEndsUnpaid() {
        pay(R.id.payWechat)
        // With no wallet app to answer, the payment ends in the 支付失败 toast and the order remains
        // at status 0.
        Support.waitUntil("failed") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertEquals(0, server.orders.single().status)
    }

    @Test
    fun ordersAndCouponsListTheServerData() {
        pay(R.id.payWechat)
        val orders = Robolectric.buildActivity(PayCheckOrderActivity::class.java).setup().get()
        Support.waitUntil("orders") { listItems(orders, R.id.loaderListView).isNotEmpty() }
        // single() also asserts that exactly one order row is shown.
        assertEquals(server.orders.single().orderNum, (listItems(orders, R.id.loaderListView).single() as OrderData).orderNum)
        // course 101 costs 30: the order asks for what was charged
        Support.waitUntil("order row") { orders.findViewById<TextView>(R.id.oderAllPrice) != null }
        assertEquals("总共需支付: ￥30.00", orders.findViewById<TextView>(R.id.oderAllPrice).text.toString())

        // shown holds the last CouponActivity that coupons() built, so the row check after the
        // second call reads the screen for student03.
        lateinit var shown: CouponActivity
        fun coupons(): List<String?> {
            shown = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
            Support.waitUntil("coupons") { listItems(shown, R.id.loaderListView).isNotEmpty() }
            return listItems(shown, R.id.loaderListView).map { (it as CouponData).couponCode }
        }
        assertEquals(listOf("NEW10"), coupons())
        // A new CouponActivity is built on each call, so the list is fetched for whoever is signed
        // in at that moment.
        Support.signIn(server, "student03")
        assertEquals(listOf("SHARE85"), coupons())
        // a discount of 8.5 shows as it is
        Support.waitUntil("coupon row") { shown.findViewById<TextView>(R.id.price) != null }
        assertEquals("8.5折", shown.findViewById<TextView>(R.id.price).text.toString())
    }

    @Test
    fun aLoginRouteAsksSignedOutMembersToSignInFirst() {
        // Signed out, the /login/coupon route is intercepted: UserNewLoginActivity starts instead
        // and carries the original route as target_uri.
        UserContext.logout()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ARouter.getInstance().build("/login/coupon").navigation(home)
        Support.waitUntil("login") { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(UserNewLoginActivity::class.java.name, intent.component!!.className)
        assertEquals("/login/coupon", intent.getStringExtra("target_uri"))
    }
}
