package site.cytelin.edu

import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppDataTest {

    @Test
    fun startFetchesInitDataFromTheServer() {
        val server = Support.server()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Support.waitUntil("init data") {
            AppData.cityDataLiveData().value != null && AppData.splashResourceLiveData().value != null &&
                server.log.contains("/upload/splash.png")
        }
        val cities = AppData.cityDataLiveData().value!!
        assertEquals("全国", cities[0].name)
        assertEquals(listOf("北京", "广东", "浙江"), cities.drop(1).map { it.name }.sorted())
        assertEquals(listOf("广州市", "深圳市"), cities.first { it.name == "广东" }.list.map { it.name })
        val grades = AppData.gradleTypesLiveData().value!!
        assertEquals(listOf("全部" to -1, "小学" to 1, "一年级" to 2), grades.take(3).map { it.text to it.type })
        assertEquals(listOf("全部", "语文", "数学", "英语"), AppData.courseCategoryLiveData().value!!.map { it.name })
        assertEquals(serverUrl + "upload/splash.png", AppData.splashResourceLiveData().value!![0].img)
    }

    @Test
    fun missingArraysKeepTheirValueAndEmptyAreasClearTheCities() {
        runBlocking {
            AppData.dispatchInitData("""{"areas":{"北京":[{"id":"1","name":"北京市"}]},"courses":[{"id":5,"name":"物理"}],
                "gradetypes":[{"name":"高中","grades":[{"id":10,"name":"高一"}]}]}""")
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("全部", "物理"), AppData.courseCategoryLiveData().value!!.map { it.name })

        runBlocking { AppData.dispatchInitData("""{"areas":{}}""") }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AppData.cityDataLiveData().value)
        assertEquals(listOf("全部", "物理"), AppData.courseCategoryLiveData().value!!.map { it.name })
        assertEquals(3, AppData.gradleTypesLiveData().value!!.size)
        assertTrue(AppData.gradleTypesLiveData().value!!.any { it.text == "高一" && it.type == 2 })
    }
}
