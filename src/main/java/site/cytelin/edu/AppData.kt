/*
 * AppData is an app-wide singleton that turns server init JSON into LiveData lists for areas,
 * courses, grade types and image resources, and caches the FAQ response. When the object is
 * created, initJob reads the saved init file and dispatches it. updateAppInitDataAsync then waits
 * for that job, fetches fresh JSON, dispatches it and overwrites the file, so cached values are
 * posted before network ones. dispatchInitData routes each JSON section to its parseAndBind
 * method, and each of these posts its result with postValue. A separate bus LiveData relays
 * arbitrary objects between callers.
 */
package site.cytelin.edu

import android.content.Context
import androidx.lifecycle.BusLiveData
import androidx.lifecycle.BusMutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.GsonBuilder
import com.lljjcoder.bean.CustomCityData
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import site.cytelin.edu.services.APIService
import site.cytelin.edu.services.api.vo.SysFaqResponseModel
import site.cytelin.edu.ui.dialogs.ClassChooseModel

object AppData {

    /**
     * The same file is read by initJob and overwritten by updateAppInitDataAsync.
     */
    private const val GLOBAL_FILE_NAME = "global_data.json"

    /**
     * Holds the single update job, so repeated calls share one fetch until resetState clears it.
     */
    private var task: Deferred<Unit?>? = null

    /**
     * The network path is taken only when the AtomicReference is still empty. A response is stored
     * and written to faq_cache.json only when result is 1, but a response with any other result is
     * still returned. The cache file is read on every call, and its value is used only when the
     * network value is null, for example when the request throws.
     */
    suspend fun updateFaqData(): SysFaqResponseModel? = withContext(Dispatchers.IO) {
        val network = runCatching {
            synchronized(faqResponseRef) { faqResponseRef.get() } ?: run {
                apiService.eduServer().sysFaq().also { response ->
                    if (response.result == 1) {
                        synchronized(faqResponseRef) { faqResponseRef.set(response) }

                        // MODE_PRIVATE replaces the previous cache contents, and the inner
                        // runCatching swallows write errors.
                        val out = AppContext.getContext().openFileOutput("faq_cache.json", Context.MODE_PRIVATE)
                        runCatching {
                            val writer = BufferedWriter(OutputStreamWriter(out, Charsets.UTF_8))
                            val gson = GsonBuilder().create()
                            writer.write(gson.toJson(response))
                            writer.flush()
                            writer.close()
                        }
                    }
                }
            }
        }.getOrNull()

        val local = runCatching {
            InputStreamReader(AppContext.getContext().openFileInput("faq_cache.json")).use {
                GsonBuilder().create().fromJson(it, SysFaqResponseModel::class.java)
            }
        }.getOrNull()

        network ?: local
    }

    /**
     * 加载地区数据
     */
    private val initScope = MainScope()

    /**
     * Starts as soon as the object initializes. If the file does not exist yet, the read fails
     * into null and nothing is dispatched.
     */
    private var initJob: Deferred<Unit>? = initScope.async(Dispatchers.IO, block = {
        val jsonString = runCatching {
            AppContext.getContext().openFileInput(GLOBAL_FILE_NAME)
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
        }.getOrNull()
        if (jsonString != null) {
            dispatchInitData(jsonString)
        }
    })

    /**
     * Returns the same Deferred until resetState runs. Any failure, network or file, makes the
     * Deferred complete with null instead of throwing.
     */
    fun updateAppInitDataAsync(): Deferred<Unit?>? {
        if (task == null) {
            task = initScope.async(Dispatchers.IO, block = {
                runCatching {
                    // Waiting here keeps the cached dispatch from posting after, and overwriting,
                    // the fresh data.
                    initJob?.await()
                    val json = apiService.eduServer().initData()
                    // An empty or null reply leaves both the LiveData and the saved file as they
                    // were.
                    if (json.isNullOrEmpty()) return@runCatching
                    dispatchInitData(json)

                    // dispatchInitData catches its own parse errors, so this write happens even
                    // when the JSON could not be parsed.
                    val out = AppContext.getContext().openFileOutput(GLOBAL_FILE_NAME, Context.MODE_PRIVATE)
                    runCatching {
                        val writer = BufferedWriter(
                            OutputStreamWriter(
                                out,
                                Charsets.UTF_8
                            )
                        )
                        writer.write(json)
                        writer.flush()
                        writer.close()
                    }
                    // Gives runCatching a Unit result, so getOrNull yields Unit on success and
                    // null on failure.
                    Unit
                }.getOrNull()
            })
        }
        return task
    }

    /**
     * Each section is optional. A missing array leaves the previous LiveData value, but a missing
     * or empty areas object posts null. Sections run in order (areas, courses, gradetypes,
     * resourcetypes), and an exception ends the remaining ones silently.
     */
    internal suspend fun dispatchInitData(json: String) {
        withContext(Dispatchers.IO) {
            runCatching {
                val obj = JSONObject(json)

                val areas = obj.optJSONObject("areas")
                if (areas == null || areas.length() == 0) {
                    areaLiveData.postValue(null)
                } else {
                    parseAndBindAreaData(areas)
                }

                val courses = obj.optJSONArray("courses")
                if (courses != null) parseAndBindCoursesData(courses)

                val gradeTypes = obj.optJSONArray("gradetypes")
                if (gradeTypes != null) parseAndBindGradeTypesData(gradeTypes)

                val resourceTypes = obj.optJSONArray("resourcetypes")
                if (resourceTypes != null) {
                    parseAndBindResourceData(resourceTypes)
                }
            }
        }
    }


    /**
     * Resolved through the router on first use, then reused by both fetch paths.
     */
    internal val apiService: APIService by lazy {
        ARouter.getInstance().build("/service/api").navigation() as APIService
    }

    /**
     * Each key is a province name with an empty id, and its array holds the cities. For example,
     * {"A":[{"id":"5","name":"B"}]} gives [全国→[全国], A→[B(5)]]. A key whose value is not an array
     * gets a null list.
     */
    internal fun parseAndBindAreaData(areas: JSONObject) {
        val provinces = mutableListOf<CustomCityData>()
        areas.keys().asSequence().map { province ->
            val customCityData = CustomCityData("", province)
            val subs = areas.optJSONArray(province)
            customCityData.list = subs?.let {
                (0 until it.length()).mapNotNull { index ->
                    it.optJSONObject(index)
                }.map { sub ->
                    CustomCityData(sub.optString("id"), sub.optString("name"))
                }.toList()
            }
            customCityData
        }.forEach { provinces.add(it) }

        val all = CustomCityData("0", "全国").also {
            it.list = listOf(CustomCityData("0", "全国"))
        }
        // The nationwide entry with id "0" is always first, even when no provinces are parsed.
        provinces.add(0, all)

        areaLiveData.postValue(provinces)
    }

    /**
     * Groups entries by type: 1 is splash, 2 is banner and 3 is user banner, and any other type is
     * dropped. The mapNotNull result is discarded, so the lists are filled only as a side effect,
     * with each img turned into a full URL by toRealUrl.
     */
    internal fun parseAndBindResourceData(resources: JSONArray) {
        val bannerResources = ArrayList<ResourceData>()
        val splashResources = ArrayList<ResourceData>()
        val userBannerResources = ArrayList<ResourceData>()

        // generate all resources data
        resources.let {
            (0 until it.length())
                .map { index -> it.optJSONObject(index) }
                .mapNotNull { value ->
                    val data = when {
                        value.optInt("type") == 1 -> splashResources
                        value.optInt("type") == 2 -> bannerResources
                        value.optInt("type") == 3 -> userBannerResources
                        else -> null
                    }

                    data?.let { origin ->
                        val list = value.optJSONArray("resources")
                        list?.let { data ->
                            (0 until data.length())
                                .mapNotNull { index ->
                                    data.optJSONObject(index)
                                }
                                .map { resource ->
                                    ResourceData(
                                        resource.optInt("id"),
                                        resource.optString("img").toRealUrl(),
                                        resource.optString("linkUrl"),
                                        resource.optString("parameter"),
                                        resource.optString("title")
                                    )
                                }.forEach { s ->
                                    origin.add(s)
                                }
                        }
                        return@mapNotNull list
                    }
                    return@mapNotNull null
                }
        }

        // Only non-empty groups are posted, so a type absent from this reply keeps its earlier
        // list.
        if (splashResources.isNotEmpty()) {
            splashResourceList.postValue(splashResources)
        }

        if (bannerResources.isNotEmpty()) {
            bannerResourceList.postValue(bannerResources)
        }

        if (userBannerResources.isNotEmpty()) {
            userBannerResourceList.postValue(userBannerResources)
        }
    }

    /**
     * Builds one flat list where the third field marks the level: -1 for the 全部 entry, 1 for a
     * group header and 2 for a grade. For example, {"name":"G","grades":[{"id":7,"name":"x"}]}
     * gives [全部(-1), G(1), x(7,2)]. A group without a grades array is skipped entirely.
     */
    internal fun parseAndBindGradeTypesData(data: JSONArray) {
        val gradeTypes = mutableListOf(ClassChooseModel(0, "全部", -1))

        (0 until data.length()).mapNotNull {
            // getJSONObject below throws on a non-object grade, which ends the dispatch before
            // resourcetypes is parsed.
            data.optJSONObject(it)
        }.forEach { value ->
            value.optJSONArray("grades")?.let { grades ->
                gradeTypes += ClassChooseModel(0, value.optString("name", ""), 1)

                (0 until grades.length()).mapNotNull { idx ->
                    grades.getJSONObject(idx)
                }.map { item ->
                    ClassChooseModel(item.optInt("id"), item.optString("name", ""), 2)
                }.forEach {
                    gradeTypes += it
                }
            }
        }
        gradeTypesList.postValue(gradeTypes)
    }

    /**
     * Entries without an id become 0, the same id as the prepended 全部 entry.
     */
    internal fun parseAndBindCoursesData(data: JSONArray) {
        val coursesList = (0 until data.length()).mapNotNull { data.optJSONObject(it) }
            .map { CoursesCategory(it.optInt("id", 0), it.optString("name", "")) }
            .toMutableList()
        coursesList.add(0, CoursesCategory(0, "全部"))
        coursesCategoryList.postValue(coursesList)
    }

    private val bannerResourceList = MutableLiveData<List<ResourceData>>()
    /**
     * Unlike the other lists, this one is exposed as mutable.
     */
    val userBannerResourceList = MutableLiveData<List<ResourceData>>()

    private val splashResourceList = MutableLiveData<List<ResourceData>>()

    fun bannerResourceLiveData(): LiveData<List<ResourceData>> = bannerResourceList

    fun splashResourceLiveData(): LiveData<List<ResourceData>> = splashResourceList

    /**
     *年级数据
     */
    private val gradeTypesList = MutableLiveData<List<ClassChooseModel>>()
    fun gradeTypesLiveData(): LiveData<List<ClassChooseModel>> = gradeTypesList

    /**
     * 课程类别数据
     */
    private val coursesCategoryList = MutableLiveData<List<CoursesCategory>>()
    fun courseCategoryLiveData(): LiveData<List<CoursesCategory>> = coursesCategoryList

    /**
     * 全局的数据
     */
    private val faqResponseRef = AtomicReference<SysFaqResponseModel>()

    /**
     * 城市信息
     */
    private val areaLiveData = MutableLiveData<List<CustomCityData>>()

    fun cityDataLiveData(): LiveData<List<CustomCityData>> = areaLiveData

    /**
     * Only clears the reference. A running job is not cancelled, and the next update call starts a
     * new fetch.
     */
    fun resetState() {
        this.task = null
    }

    /*..................................................以下是使用LiveDataBus..................................................*/
    private val dataBusLive = BusMutableLiveData<Any>()

    /**
     * Uses postValue when isAsyncThread() reports true and setValue otherwise, so a value
     * published on the calling thread is set immediately.
     */
    fun publishDataBus(data: Any) {
        if (isAsyncThread()) dataBusLive.postValue(data) else dataBusLive.setValue(data)
    }

    fun asDataBus(): BusLiveData<Any> = dataBusLive
}
