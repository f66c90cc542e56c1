/*
 * Shows a list of courses loaded for the course id passed in by route, with per-item and
 * select-all checkboxes, a running total and a pay button. The list is fetched with buyCourse and
 * fills a MultiType adapter, and the item whose id equals cid starts out selected. chooseList is
 * the shared selection, and each change to it is followed by updateAllCheckState so the select-all
 * box, total and pay button stay in step. A RESULT_OK back from the pay route closes the screen.
 */
package site.cytelin.edu.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.drakeet.multitype.MultiTypeAdapter
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_course_cart.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.R
import site.cytelin.edu.core.LoaderActivity
import site.cytelin.edu.extensions.getDp
import site.cytelin.edu.extensions.limitText
import site.cytelin.edu.services.apiService
import site.cytelin.edu.services.api.vo.UnitCourseModel
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext

class CourseCartActivity : LoaderActivity() {
    @JvmField
    var cid: String = ""

    /**
     * Selected courses; membership is tested with contains, so it depends on UnitCourseModel
     * equality, and each course is kept at most once.
     */
    private val chooseList = mutableListOf<UnitCourseModel>()
    private val cartAdapter by lazy {
        MultiTypeAdapter().apply {
            register(
                UnitCourseModel::class.java,
                CartItemBinder(choose = { data, pos ->
                    if (chooseList.contains(data)) {
                        chooseList.remove(data)
                    } else {
                        chooseList.add(data)
                    }
                    updateAllCheckState()
                    notifyItemChanged(pos)
                }, chooseQuery = { chooseList.contains(it) })
            )
        }
    }

    internal fun updateAllCheckState() {
        // With no items and nothing chosen, 0 == 0 leaves the select-all box checked.
        allCheck.isChecked = chooseList.size == cartAdapter.itemCount
        // Sums prices as BigDecimal to avoid float rounding, e.g. 9.90 and 20.00 give "￥29.90".
        totalPrice.text = "￥${chooseList.fold(BigDecimal.valueOf(0)) { acc, c -> acc.add(c.price) }}"
        payBtn.text = "去支付(${chooseList.size.limitText()})"
        payBtn.isEnabled = chooseList.isNotEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_cart)
        ARouter.getInstance().inject(this)
        topBarHelper.setTitle("选课单")
        // A missing route extra arrives as an empty string, so the screen closes before any views
        // or requests are set up.
        if (TextUtils.isEmpty(cid)) {
            toast("参数异常")
            finish()
            return
        }
        initViews()
        requestData()
    }

    private fun initViews() {
        // With no item animator, notifyItemChanged rebinds the row in place without the default
        // change animation.
        cartList.itemAnimator = null
        cartList.adapter = cartAdapter
        cartList.addItemDecoration(object : DividerItemDecoration(this@CourseCartActivity, DividerItemDecoration.VERTICAL) {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds 10dp below each row; onDraw is empty, so only spacing shows and no divider
                // line is drawn.
                outRect.set(0, 0, 0, getDp(10))
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {}
        })
        allCheck.setOnClickListener {
            // The CheckBox has already toggled when this runs, so isChecked is the new state
            // chosen by the user.
            if (!allCheck.isChecked) {
                chooseList.clear()
            } else {
                cartAdapter.items.filterIsInstance<UnitCourseModel>().forEach {
                    if (!chooseList.contains(it)) {
                        chooseList.add(it)
                    }
                }
            }
            // Every row's checkbox may have changed, so the whole list is rebound.
            cartAdapter.notifyDataSetChanged()
            updateAllCheckState()
        }
        payBtn.setOnClickListener {
            ARouter.getInstance()
                .build("/app/pay")
                .withObject("payList", chooseList)
                .navigation(this@CourseCartActivity, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun loadData(reason: Int) {
        launch(Dispatchers.Main) {
            showLoading()
            val resp = withContext(Dispatchers.IO) {
                runCatching {
                    apiService.eduServer().buyCourse(
                        userName = UserContext.userName,
                        userToken = UserContext.userToken,
                        courseId = cid
                    )
                }
            }.getOrNull()

            //结果为0时清除当前用户并重新登录
            if (resp != null && resp.result == 0) {
                launch {
                    UserContext.setCurrentUser(null)
                    UserContext.showLogin(this@CourseCartActivity)
                    finish()
                }
                // Stops this load so the list is not filled after the user has been sent to login.
                return@launch
            }

            // resp is null when the call threw, and data may also be null, and both show the error
            // state.
            val data = resp?.data ?: run {
                showError("网络异常")
                return@launch
            }
            cartAdapter.items = data
            data.forEach {
                // Preselects the course the screen was opened for; if none matches, nothing is
                // chosen and pay stays disabled.
                if (it.id == cid) {
                    chooseList.add(it)
                }
            }
            cartAdapter.notifyDataSetChanged()
            updateAllCheckState()
            showContent()
        }
    }
}
