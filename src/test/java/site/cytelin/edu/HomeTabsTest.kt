/*
 * Drives HomeActivity under Robolectric against a stub course server. The home tests cover the
 * home tab's mixed list of banner, courses and teachers, paging past the first page, and a reload
 * after a city is picked, plus the mine tab's entries for a signed-out member. A further test
 * checks that some small view parts keep their own state. Lists are read through items, which
 * takes the MultiTypeAdapter behind a RecyclerView. Each asynchronous load is awaited with
 * Support.waitUntil before it is checked.
 */
package site.cytelin.edu

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import site.cytelin.edu.extensions.CCCircleTransform
import site.cytelin.edu.extensions.CCRoundCornerTransform
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.ui.binders.BannerItemData
import site.cytelin.edu.ui.binders.SettingItemBinder
import site.cytelin.edu.ui.binders.SettingItemData
import site.cytelin.edu.ui.binders.TeacherViewData
import site.cytelin.edu.web.WebActivity
import site.cytelin.edu.widget.JWStateLinearLayout

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {

    /**
     * The cast only holds for lists backed by MultiTypeAdapter. The returned rows mix every row
     * type together, which is why callers filter by class.
     */
    private fun items(home: HomeActivity, listId: Int): List<Any> =
        ((home.findViewById<RecyclerView>(listId).adapter as com.drakeet.multitype.MultiTypeAdapter).items)

    @Test
    fun homeTabShowsBannerCoursesPastTheFirstPageAndTeachersAndReloadsForACity() {
        // twelve live courses: more than the first page of ten
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        val live = seed["unitcourses"].asJsonArray[0].asJsonObject
        for (n in 1..10) seed["unitcourses"].asJsonArray.add(live.deepCopy().apply { addProperty("id", "${200 + n}"); addProperty("dayOffset", 1) })
        val server = Support.server(File("target/seed-more-courses.json").apply { writeText(seed.toString()) })
        // Locating the whole country at class level 0 leaves the first load unfiltered, so the
        // later city pick has something to narrow.
        AppSetting.locateCity.value = AppSetting.LocationCity("全国", "全国", "", "0")
        AppSetting.classLevel.value = 0
        // Init data must arrive before the activity is built. A non-null banner LiveData is taken
        // as the sign that it has arrived.
        AppData.updateAppInitDataAsync()
        Support.waitUntil("init data") { AppData.bannerResourceLiveData().value != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        fun courses() = items(home, R.id.detailListView).filterIsInstance<UnitCourseModel>()
        // Exactly ten courses marks the first page; the next page is only expected after the
        // scroll further down.
        Support.waitUntil("first page") { courses().size == 10 }
        val list = items(home, R.id.detailListView)
        assertTrue(list.first() is BannerItemData)
        assertEquals(2, (list.first() as BannerItemData).dataList.size)
        assertTrue(list.any { it is TeacherViewData && !it.isEmpty() })
        assertTrue(courses().all { it.state < 3 })
        // a banner opens its page at the server
        Support.waitUntil("banner") { home.findViewById<View>(R.id.bannerImage) != null }
        home.findViewById<View>(R.id.bannerImage).performClick()
        Support.waitUntil("web page") { shadowOf(home).peekNextStartedActivity() != null }
        val web = shadowOf(home).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(serverUrl + "page/banner1.html", web.getStringExtra("url"))
        assertEquals(200, (URL(web.getStringExtra("url")).openConnection() as HttpURLConnection).responseCode)
        val listView = home.findViewById<RecyclerView>(R.id.detailListView)
        // Scrolling to the last row triggers the next-page request. The distinct-id count then
        // shows the second page appended new courses instead of repeating the first ten.
        listView.scrollToPosition(listView.adapter!!.itemCount - 1)
        Support.waitUntil("next page") { courses().size > 10 }
        assertEquals(12, courses().map { it.id }.distinct().size)

        // The log is cleared so that the reload check below only sees requests sent after the city
        // change.
        server.log.clear()
        home.findViewById<ImageView>(R.id.locateView).performClick()
        // The locate icon opens a dialog whose row 1 picks a region. The same dialog list is then
        // refilled with that region's cities, and row 0 of the one-city list is selected.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 0)
        Support.waitUntil("cities") { ShadowAlertDialog.getLatestAlertDialog().listView.count == 1 }
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
        // Changing AppSetting.locateCity triggers a fresh course_list request, and every course in
        // the reload must carry mid 11.
        assertEquals("110100", AppSetting.locateCity.value!!.id)
        Support.waitUntil("reload") { server.log.contains("/api/course_list.action") }
        Support.waitUntil("only Beijing") { courses().let { c -> c.isNotEmpty() && c.all { it.mid == 11 } } }
    }

    @Test
    fun mineTabListsItsEntries() {
        Support.server()
        // Signing out first fixes which header and entries the mine tab shows, including the 登录 /
        // 注册 name.
        site.cytelin.edu.user.UserContext.logout()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.nav_mine
        // The elvis to 0 covers the moments before mineList is found or given an adapter.
        Support.waitUntil("mine entries") { home.findViewById<RecyclerView>(R.id.mineList)?.adapter?.itemCount ?: 0 > 0 }
        val titles = items(home, R.id.mineList).filterIsInstance<SettingItemData>().map { it.getTitle().toString() }
        assertEquals(listOf("优惠券", "最新活动", "我的订单", "消息中心", "我的客服", "意见反馈", "隐私政策"), titles)
        assertEquals("登录 / 注册", home.findViewById<TextView>(R.id.mineName).text.toString())
    }

    @Test
    fun sharedViewPartsKeepToTheirOwnState() {
        val app = RuntimeEnvironment.getApplication()
        // a top bar layout with a stateful background inflates
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@drawable/fav_state").build()
        assertTrue(JWStateLinearLayout(app, attrs).background.isStateful)
        // the image cache tells each transformation apart
        assertFalse(CCCircleTransform() == CenterCrop())
        assertNotEquals(CenterCrop().hashCode(), CCCircleTransform().hashCode())
        assertFalse(CCRoundCornerTransform(4) == CCRoundCornerTransform(8))
        // a reused row that has no route drops the earlier row's action
        val holder = SettingItemBinder().onCreateViewHolder(LayoutInflater.from(app), FrameLayout(app))
        holder.bind(SettingItemData("意见反馈", "", route = "/app/report"))
        holder.bind(SettingItemData("关于", "", route = null))
        assertFalse(holder.itemView.hasOnClickListeners())
    }
}
