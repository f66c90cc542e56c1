/*
 * Shows one course's detail screen. The course picked elsewhere arrives by router injection, and
 * its id drives a detail request on the IO dispatcher. The reply fills the header, description and
 * price, teacher, unit list and unit text sections. Initial loading and pull-to-refresh fetch the
 * same data, and any thrown error becomes the error state. The top-level binders read the
 * activity's injected unitModel, so they rely on injection having run in onCreate.
 */
package site.cytelin.edu.ui

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.gcssloop.widget.RCImageView
import com.gcssloop.widget.RCTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.core.LoaderActivity
import site.cytelin.edu.extensions.bindAction
import site.cytelin.edu.extensions.getBool
import site.cytelin.edu.extensions.getValue
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.extensions.show
import site.cytelin.edu.extensions.toIntValue
import site.cytelin.edu.services.api.vo.CourseDetail
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.services.api.vo.genLiveDateRange
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.toRealUrl
import site.cytelin.edu.ui.dialogs.CourseOrderDialog
import site.cytelin.edu.ui.dialogs.cancelLoadingDialog
import site.cytelin.edu.ui.dialogs.showLoadingDialog
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext

class CourseDetailActivity : LoaderActivity() {

    /**
     * Filled by ARouter.inject; its id is the course id sent with every detail, favorite and buy
     * request.
     */
    @Autowired()
    @JvmField
    var unitModel: UnitCourseModel? = null

    /**
     * Not read here beyond being passed on to the teacher detail route under the same key.
     */
    @Autowired
    @JvmField
    var tid: String? = null

    @Autowired(name = "teacherid")
    @JvmField
    var teacherId: String? = null

    /**
     * Created on first use inside bindUnitList and kept for the activity's life, so each refresh
     * replaces the items of one shared adapter.
     */
    val unitItemAdapter: ExpandMultiTypeAdapter by lazy {
        ExpandMultiTypeAdapter(3, false).apply {
            register(UnitCourseModel::class.java, DetailUnitViewBinder())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course)
        // Injection has to come before the null check, because unitModel is empty until ARouter
        // fills it.
        ARouter.getInstance().inject(this)
        // With no course model the activity finishes before any view is wired.
        unitModel ?: return finish()
        initTopBar()
        initBottomBar()

        requestData()

        val smartRefresh: SmartRefreshLayout = findViewById(R.id.smartRefresh)
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                refreshData()
                // This runs right after refreshData launches its coroutine, so the pull indicator
                // closes before the reply arrives.
                refreshLayout?.finishRefresh()
            }
        })
    }

    /**
     * Same fetch as loadData, minus showLoading, so the current content stays visible during a
     * pull; any exception becomes null and shows the error state.
     */
    private fun refreshData() = launch(Dispatchers.Main) {
        val detail = withContext(Dispatchers.IO) {
            try {
                getApiService().eduServer().detailCourse(UserContext.userName, UserContext.userToken, unitModel?.id).data
            } catch (exception: Throwable) {
                null
            }
        }
        detail ?: return@launch showError()
        bindUI(detail)
        val actionFav: AppCompatCheckedTextView = findViewById(R.id.actionFav)
        actionFav.isChecked = detail.collected.getBool()
        showContent()
    }

    private fun initTopBar() {
        topBarHelper.apply {
            setTitle("课程介绍")
        }
        // Forwards the injected teacher identifiers under the keys the teacher route reads.
        findViewById<View>(R.id.teacherTouchLayer).setOnClickListener {
            ARouter.getInstance()
                .build("/app/teach/detail")
                .withString("tid", tid)
                .withString("teacherid", teacherId)
                .navigation(this)
        }
    }

    private fun initBottomBar() {
        findViewById<ImageView>(R.id.detailBuy).setOnClickListener {
            val unitModel = this.unitModel ?: return@setOnClickListener
            it.context.apply {
                // A true result from checkLogin ends the click here; only otherwise is the order
                // dialog shown, and its callback runs doBuyLogic.
                if (UserContext.checkLogin(this)) return@setOnClickListener
                CourseOrderDialog(unitModel) { doBuyLogic() }.showNow(supportFragmentManager, "tag-detail")
            }
        }

        findViewById<AppCompatCheckedTextView>(R.id.actionFav).setOnClickListener {
            val cid = unitModel?.id
            val context = it.context
            if (UserContext.checkLogin(context)) return@setOnClickListener
            // Blocks repeated taps while the request is in flight; it is re-enabled after the
            // loading dialog closes, whatever the outcome.
            it.isClickable = false
            launch(Dispatchers.Main) {
                showLoadingDialog()
                val result = try {
                    withContext(Dispatchers.IO) {
                        try {
                            val actionFav: AppCompatCheckedTextView = findViewById(R.id.actionFav)
                            // The requested state is the negation of the current checked state, so
                            // a checked box asks to remove the favorite.
                            getApiService().eduServer().collectCourse(UserContext.userName, UserContext.userToken, cid, (!actionFav.isChecked).toIntValue()).result
                        } catch (exception: Throwable) {
                            // A failed call is told apart from a refused request, which signs out.
                            null
                        }
                    }
                } finally {
                    // In finally so the loading dialog closes even if the coroutine is cancelled.
                    cancelLoadingDialog()
                }
                it.isClickable = true
                // Null means the call threw; the box keeps its state and only a network message is
                // shown.
                if (result == null) {
                    toast("网络错误，请稍后重试")
                } else if (result.getBool()) {
                    toast("操作成功")
                    val actionFav: AppCompatCheckedTextView = findViewById(R.id.actionFav)
                    // The checked state flips only after the server reports success, so the box
                    // follows the server.
                    actionFav.isChecked = !actionFav.isChecked
                } else {
                    // a failed request drops the session and asks for a new login
                    launch {
                        UserContext.setCurrentUser(null)
                        UserContext.showLogin(this@CourseDetailActivity)
                    }
                }
            }
        }

        val detailView: ImageView = findViewById(R.id.detailView)
        // Stores the model on the view so the action check below can read it back with getValue.
        detailView.setValue(unitModel)
        // cid and tname are built once, here; a missing model turns them into the text "null".
        detailView.bindAction("/course/watch", bundleOf("cid" to "${unitModel?.id}", "tname" to "${unitModel?.truename}")) {
            // The lambda returns false when nothing is stored, or when state is 1 or lower (state
            // 1 shows the not-started toast). A higher state gets a non-null let result and falls
            // through to true.
            it.getValue<UnitCourseModel>()?.let { model ->
                if (model.state <= 1) {
                    toast("课程还没开始")
                    return@bindAction false
                }
            } ?: return@bindAction false
            true
        }
        findViewById<TextView>(R.id.actionBuy).setOnClickListener {
            doBuyLogic()
        }
    }

    /**
     * Opens the purchase list for this course id; does nothing when unitModel is null.
     */
    private fun doBuyLogic() {
        unitModel?.apply {
            ARouter.getInstance()
                .build("/login/buy/list")
                .withString("cid", id)
                .navigation(this@CourseDetailActivity)
        }
    }

    /**
     * requestState is not used; every load shows the loading state and then either content or
     * error.
     */
    override fun loadData(requestState: Int) {
        launch(Dispatchers.Main) {
            showLoading()
            val detail = withContext(Dispatchers.IO) {
                try {
                    getApiService().eduServer().detailCourse(UserContext.userName, UserContext.userToken, unitModel?.id).data
                } catch (exception: Throwable) {
                    null
                }
            }
            detail ?: return@launch showError()
            bindUI(detail)
            val actionFav: AppCompatCheckedTextView = findViewById(R.id.actionFav)
            actionFav.isChecked = detail.collected.getBool()
            showContent()
        }
    }

    private fun bindUI(detailData: CourseDetail) {
        // Both buy controls are disabled once isBuy reports the course is owned; the label text
        // comes from isBuyCourse.
        findViewById<ImageView>(R.id.detailBuy).isEnabled = !detailData.isBuy()
        findViewById<TextView>(R.id.actionBuy).isEnabled = !detailData.isBuy()
        findViewById<TextView>(R.id.actionBuy).text = detailData.isBuyCourse()
        findViewById<ConstraintLayout>(R.id.detailHeader).apply {
            this@CourseDetailActivity.bindTitle(this, detailData)
        }
        findViewById<View>(R.id.detailCourse).apply {
            bindCourseDesc(this, detailData)
        }

        findViewById<View>(R.id.detailTeacher).apply {
            this@CourseDetailActivity.bindTeacher(this)
        }

        findViewById<View>(R.id.detailUnit).apply {
            bindUnitList(this@CourseDetailActivity, this, detailData)
        }

        findViewById<View>(R.id.detailUnitDetail).apply {
            this@CourseDetailActivity.bindUnitDesc(this, detailData)
        }
    }
}

/**
 * Only the picture comes from the detail reply; title and time come from the injected unitModel.
 */
fun CourseDetailActivity.bindTitle(view: View, detailData: CourseDetail) {
    // img
    Glide.with(view.findViewById<ImageView>(R.id.headerImage))
        .load(detailData.pic?.toRealUrl())
        .into(view.findViewById<ImageView>(R.id.headerImage))
    // name
    view.findViewById<TextView>(R.id.headerTitle).text = unitModel?.name
    view.findViewById<TextView>(R.id.headerTime).text = "时间: " + genLiveDateRange(unitModel?.starttime, unitModel?.endtime)
}

fun bindCourseDesc(view: View, detailData: CourseDetail) {
    view.findViewById<TextView>(R.id.detailDesc).text = detailData.depict
    // The struck-through price row appears only when bprice is present and not zero. For example,
    // bprice 99 shows "( 99 )" struck through, while null or 0 hides all three views.
    if (detailData.bprice!=null&&detailData.bprice.signum()!=0){
        view.findViewById<TextView>(R.id.tv_yh).visibility=View.VISIBLE
        view.findViewById<TextView>(R.id.yh_price).visibility=View.VISIBLE
        view.findViewById<TextView>(R.id.im_start).visibility=View.VISIBLE
        view.findViewById<TextView>(R.id.yh_price).text="( "+detailData.bprice+" )"
        // Assigning flags replaces any earlier paint flags with just strike-through and
        // anti-aliasing.
        view.findViewById<TextView>(R.id.yh_price).paint.flags=Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }else {
        view.findViewById<TextView>(R.id.tv_yh).visibility=View.GONE
        view.findViewById<TextView>(R.id.yh_price).visibility=View.GONE
        view.findViewById<TextView>(R.id.im_start).visibility=View.GONE
    }
    view.findViewById<TextView>(R.id.detailPrice).text = detailData.price.toString()
}

/**
 * Icon and name come from the injected unitModel, not from the detail reply.
 */
fun CourseDetailActivity.bindTeacher(view: View) {
    Glide.with(view.findViewById<RCImageView>(R.id.teacherIcon))
        .load(unitModel?.teacherpic?.toRealUrl())
        .into(view.findViewById<RCImageView>(R.id.teacherIcon))
    view.findViewById<TextView>(R.id.teacherName).text = unitModel?.truename
}

fun bindUnitList(activity: CourseDetailActivity, detailUnit: View, detailData: CourseDetail) {
    detailUnit.findViewById<RecyclerView>(R.id.unitList).apply {

        // Adapter and expand listener are set only on the first bind, so repeated refreshes do not
        // add the listener again.
        if (adapter == null) {
            adapter = activity.unitItemAdapter
            detailUnit.findViewById<RCTextView>(R.id.unitExpand).setOnClickListener {
                // Expanding is one-way: the button hides itself after asking the adapter to
                // expand.
                activity.unitItemAdapter.updateExpand()
                it.gone()
            }
        }
        isNestedScrollingEnabled = false
    }
    // The label counts every unit; a null list yields the text "null" in the label.
    detailUnit.findViewById<RCTextView>(R.id.unitExpand).text = "查看全部${detailData.unitcourses?.size}次课"
    activity.unitItemAdapter.items = detailData.unitcourses ?: listOf()
    activity.unitItemAdapter.notifyDataSetChanged()
    // The button shows only when the adapter's count differs from the list size. With 10 units and
    // an adapter reporting 3 it is shown; a null or empty list compares 0 and hides it when the
    // adapter also reports 0.
    if ((detailData.unitcourses?.size ?: 0) != activity.unitItemAdapter.itemCount) {
        detailUnit.findViewById<RCTextView>(R.id.unitExpand).show()
    } else {
        detailUnit.findViewById<RCTextView>(R.id.unitExpand).gone()
    }
}

fun CourseDetailActivity.bindUnitDesc(view: View, detailData: CourseDetail) {
    // Replaces the text on every bind, including with null when unitdepict is absent.
    view.findViewById<TextView>(R.id.unitDetailDesc).text = detailData.unitdepict
}
