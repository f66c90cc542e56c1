/*
 * Shows a teacher's profile page opened through ARouter, where the injected tid selects the
 * teacher. The page fetches that teacher's detail from the edu server on a coroutine, then fetches
 * its appraisals, and pushes both responses into TeacherDetailViewModel. The view model's LiveData
 * then drives the header views through bindDetailUI and the tab list fed to the ViewPager2
 * updater. loadData and pull-to-refresh run the same fetch sequence, but only loadData shows the
 * loading state first. The share action and the collect toggle both read the loaded TeacherModel,
 * so they act only after a fetch has succeeded.
 */
package site.cytelin.edu.ui.fragments.teacher.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMShareAPI
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.MagicIndicator
import site.cytelin.edu.AppData
import site.cytelin.edu.R
import site.cytelin.edu.core.LoaderActivity
import site.cytelin.edu.extensions.DataUpdater
import site.cytelin.edu.extensions.bindStaticData
import site.cytelin.edu.extensions.getValue
import site.cytelin.edu.extensions.toStarRating
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.services.apiService
import site.cytelin.edu.services.api.vo.TeacherAppraiseResponseModel
import site.cytelin.edu.services.api.vo.TeacherDetailResponseModel
import site.cytelin.edu.services.api.vo.TeacherModel
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.ui.binders.bindCollect
import site.cytelin.edu.ui.binders.bindCollectToggle
import site.cytelin.edu.ui.dialogs.ShareDialog
import site.cytelin.edu.user.UserContext
import site.cytelin.edu.widget.RatingStarView

/**
 * 此页面想要用ViewPager
 */

@Route(path = "/teacherdetailapp/main")
class TeacherDetailActivity : LoaderActivity() {
    /**
     * Injected from the "tid" extra and required, since onCreate finishes the activity when it is
     * null; it is the key sent to detailTeacher.
     */
    @JvmField
    var tid: String? = null
    /**
     * Injected from "teacherid"; getTid prefers it for the appraisal request, and it is handed to
     * the first tab.
     */
    @JvmField
    var teacherId: String? = null
    @JvmField
    var rank: String? = null
    /**
     * Injected by deserializing the "tmodel" extra; when present, bindDetailUI merges the fetched
     * detail into it and displays this object instead of the fetched one.
     */
    @JvmField
    var tmodel: TeacherModel? = null
    /**
     * Set from the latest detail response's data, or null when that request fails; share, getTid
     * and the appraisal tab read it.
     */
    var teacherModel: TeacherModel? = null

    private var dataUpdater:DataUpdater<String>? = null
    internal val detailViewModel: TeacherDetailViewModel by viewModels()

    var api: IWXAPI? = null

    companion object{
        var  tmodelCourses:TeacherModel? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_teach_detail)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api?.registerApp("YOUR_WX_APP_ID")
        tmodelCourses = this.tmodel
        // Fills tid, teacherId, rank and tmodel from the intent extras; the tid check below
        // depends on this having run.
        ARouter.getInstance().inject(this)
        if(tid == null){
            finish()
            return
        }
        //必须tid
        topBarHelper.setTitle("教师主页")
        topBarHelper.transStyle()
        topBarHelper.addActionItem(
            R.drawable.icon_share,
            0,
            "share"
        ){_, _->

            // Until the teacher is loaded there is nothing to share.
            teacherModel?.let { ShareDialog(it,api!!).show(supportFragmentManager,System.currentTimeMillis().toString()) }
        }


        val tdPager = findViewById<ViewPager2>(R.id.tdPager)
        val tdIndicator = findViewById<MagicIndicator>(R.id.tdIndicator)
        // Tab fragments are chosen by position: 0 is the unit list, 1 the resume, and any later
        // position the appraisal tab, built with the score known at creation time.
        dataUpdater = tdPager.bindStaticData(tdIndicator,supportFragmentManager,lifecycle, fragCreator = { position , _->

            when(position){
                0->{
                    TeacherDetailUnitFragment(tid, teacherId)
                }
                1->{
                    TeacherDetailResumeFragment()
                }
                else->{
                    // Prefers the injected tmodel, falls back to the fetched teacherModel; the
                    // score is 0 while neither is set.
                    val tmodel = tmodel ?: teacherModel

                    TeacherDetailAppraiseFragment(tmodel?.score ?: 0)
                }
            }
        })

        // Each tab list published by the view model replaces the pager's data through the updater.
        detailViewModel.tabDataList.observe(this, Observer {
            dataUpdater?.update(it)
        })
        detailViewModel.asDetailResponse().observe(this, Observer {
            bindDetailUI(it)
        })

        requestData()

        val infoFocus = findViewById<ImageView>(R.id.infoFocus)
        // The first lambda supplies the model that bindDetailUI stored on this view; the second
        // publishes whatever value the toggle hands back on the app data bus.
        infoFocus.bindCollectToggle({
            infoFocus.getValue<TeacherModel>()
        },{
           AppData.publishDataBus(it)
        })

        val smartRefresh = findViewById<SmartRefreshLayout>(R.id.smartRefresh)
        smartRefresh.setOnRefreshListener {

            refreshData()
            it?.finishRefresh()
        }
    }

    /**
     * Re-fetches without showing the loading state. A null response means the request threw, while
     * null data means no such teacher; each ends in an error state before anything is pushed.
     */
    private fun refreshData() = launch(Dispatchers.Main) {

        //获取网络数据
        val detailResponse = withContext(Dispatchers.IO){

            return@withContext try {
                apiService.eduServer().detailTeacher(UserContext.userName ,UserContext.userToken,tid)
            }catch ( e:Throwable){
                e.printStackTrace()
                null
            }
        }
        // Assigned before the appraisal fetch because getTid falls back to this model's teacherid
        // when no teacherId was injected.
        teacherModel = detailResponse?.data

        // Appraisals are awaited even when the detail request failed, and their result is then
        // dropped by the checks below.
        val appraiseModel = fetchAppraisesAsync().await()

        if(detailResponse == null){
            showError("网络错误")
            return@launch
        } else if(detailResponse.data==null){
            showError("没有找到对应老师")
            return@launch
        }


        detailViewModel.pushDetailResponse(detailResponse)
        // A failed appraisal request only skips this push, so the detail still updates and the
        // content is shown.
        if(appraiseModel != null) detailViewModel.pushAppraiseResponse(appraiseModel)
        //更新到UI
        showContent()
    }

    /**
     * Clears the injected fields and the unit fragment's static current ids, which would otherwise
     * keep their values across instances.
     */
    override fun onDestroy() {
        super.onDestroy()
        api?.unregisterApp()
        tid = null
        teacherId = null
        tmodel = null
        TeacherDetailUnitFragment.currentMid = null
        TeacherDetailUnitFragment.currentTeacherId = null
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards results to the UMeng share SDK so share flows started from this page receive
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("SetTextI18n")
    private fun bindDetailUI(data:TeacherDetailResponseModel?) {
        // Returns early when either the response or its data is null.
        val teacherDetailModel = data?.data ?: return
        // With an injected tmodel, the fetched detail is merged into it and that object is shown;
        // otherwise the fetched model is used directly.
        val tmodel =  this.tmodel?.apply {
            mergeData(teacherDetailModel)
        }?: teacherDetailModel

        val infoFocus = findViewById<ImageView>(R.id.infoFocus)
        infoFocus.setValue(tmodel)
        infoFocus.bindCollect(tmodel.collect)
        Glide.with(this)
            .load(tmodel.pic?.toRealUrl())
            .into(findViewById<ImageView>(R.id.teacherIcon))

        findViewById<TextView>(R.id.teacherName).text = tmodel.truename

        findViewById<RatingStarView>(R.id.teacherStar).rating = tmodel.score.toStarRating()

        findViewById<TextView>(R.id.teacherScore).text = tmodel.score.toString()
        // Missing parts become empty, so a null school name with title "X" shows as "  X".
        findViewById<TextView>(R.id.teacherDesc).text = (tmodel.schoolname ?: "") + "  " + (tmodel.title ?: "")
        // Total time is read from the fetched model even when the merged injected model is
        // displayed.
        findViewById<TextView>(R.id.teacherTime).text = teacherDetailModel.totalTime.toString() +"分钟"
        findViewById<TextView>(R.id.teacherTimes).text = tmodel.playcount.toString()  +"次"

        // Rank 3 renders as "第3位".
        findViewById<TextView>(R.id.teacherNum).text = "第${tmodel.rank}位"
        findViewById<TextView>(R.id.tag0).text = (tmodel.grade ?: "") + (tmodel.course ?: "")
        findViewById<TextView>(R.id.tag1).text = tmodel.teachingage.toString() + "年教龄"

    }

    //获取同步数据
    internal  fun fetchAppraisesAsync():Deferred<TeacherAppraiseResponseModel?> = async(Dispatchers.IO) {
        return@async try {
            apiService.eduServer().appraiseTeacher(UserContext.userName ,UserContext.userToken,getTid())
        }catch (e:Throwable){
            null
        }
    }
    private fun   getTid() :String {
        // The injected teacherId wins; otherwise the id comes from the fetched teacherModel, so
        // this must run after that field is set.
        return  teacherId ?: teacherModel?.teacherid.toString()
    }
    /**
     * Initial load driven by LoaderActivity; it follows the same sequence as refreshData but
     * enters the loading state first.
     */
    override fun loadData(reason: Int) {
        launch(Dispatchers.Main) {
        showLoading()

        val data = withContext(Dispatchers.IO){

            return@withContext try {
                apiService.eduServer().detailTeacher(UserContext.userName ,UserContext.userToken,tid)
            }catch ( e:Throwable){
                e.printStackTrace()
                null
            }
        }
        // Set before the appraisal fetch for the same reason as in refreshData: getTid may need
        // it.
        teacherModel = data?.data


        val appraiseModel = fetchAppraisesAsync().await()

        if(data == null){
            showError("网络错误")
            return@launch
        } else if(data.data==null){
            showError("没有找到对应老师")
            return@launch
        }


        detailViewModel.pushDetailResponse(data)
        if(appraiseModel != null)detailViewModel.pushAppraiseResponse(appraiseModel)
        //更新到UI
        showContent()
        }
    }
}
