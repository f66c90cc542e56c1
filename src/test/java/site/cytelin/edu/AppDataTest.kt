/*
 * Checks that a second init payload holding only an empty areas map clears the city data, while
 * the courses and grade types from the first payload stay loaded.
 */
package site.cytelin.edu

import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppDataTest {

    @Test
    fun missingArraysKeepTheirValueAndEmptyAreasClearTheCities() {
        // runBlocking lets the dispatch finish before the main looper is idled, so whatever it
        // queued on the main thread runs before the LiveData values are read.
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
        // The payload holds one grade, yet the list has three entries, and the 高一 entry carries
        // type 2.
        assertEquals(3, AppData.gradeTypesLiveData().value!!.size)
        assertTrue(AppData.gradeTypesLiveData().value!!.any { it.text == "高一" && it.type == 2 })
    }
}
