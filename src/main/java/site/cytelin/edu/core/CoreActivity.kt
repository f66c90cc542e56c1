/*
 * Base activity that, on creation, records app start with the push agent, makes the status bar
 * transparent and injects routed arguments. Unless a subclass turns sliding off, it also attaches
 * a swipe-back helper, which every swipe method reaches through getSwipeBackLayout. Layouts set by
 * resource id are inflated inside a RootLayout, and the activity's coroutine scope is cancelled on
 * destroy. A touch-down outside the focused EditText hides the soft keyboard.
 */
package site.cytelin.edu.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.customview.widget.ViewDragHelper

import com.alibaba.android.arouter.launcher.ARouter
import com.netcoclass.edu.R
import com.umeng.message.PushAgent
import com.umeng.socialize.UMShareAPI

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import site.cytelin.edu.backlayout.SwipeBackActivityBase
import site.cytelin.edu.backlayout.SwipeBackActivityHelper
import site.cytelin.edu.backlayout.SwipeBackLayout
import site.cytelin.edu.backlayout.SwipeBackUtils
import site.cytelin.edu.ui.helpers.TopBarHelper
import site.cytelin.edu.utils.StatusBarUtil

abstract class CoreActivity : AppCompatActivity(), CoroutineScope by MainScope(), SwipeBackActivityBase {

    private var mHelper: SwipeBackActivityHelper? = null

    /**
     * The lookup runs once on first access and is cached, so first use must come after the content
     * view is set.
     */
    val topBarHelper: TopBarHelper by lazy {
        TopBarHelper(findViewById<View>(R.id.topBarLayout), this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PushAgent.getInstance(this).onAppStart()
        StatusBarUtil.transparencyBar(window)
        StatusBarUtil.setLightStatusBar(window, isDarkStatusText())
        ARouter.getInstance().inject(this)
        // enableSliding is read during onCreate, so overrides cannot rely on state set later. When
        // it returns false, mHelper stays null and the swipe methods below must not be called,
        // since getSwipeBackLayout asserts a non-null helper.
        if (enableSliding()) {
            mHelper = SwipeBackActivityHelper(this)
            mHelper!!.onActivityCreate()
            initSwipeActivity()
        }
    }

    private fun initSwipeActivity() {
        swipeBackLayout.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mHelper?.onPostCreate()
    }

    override fun getSwipeBackLayout(): SwipeBackLayout {
        return mHelper?.swipeBackLayout!!
    }

    override fun setSwipeBackEnable(enable: Boolean) {
        swipeBackLayout.setEnableGesture(enable)
    }

    override fun scrollToFinishActivity() {
        // The activity is converted to translucent before the layout scrolls away, so what lies
        // beneath can show during the slide.
        SwipeBackUtils.convertActivityToTranslucent(this)
        swipeBackLayout.scrollToFinishActivity()
    }

    override fun setContentView(layoutResID: Int) {
        val view = RootLayout(this)
        LayoutInflater.from(this).inflate(layoutResID, view)
        setContentView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope this activity delegates to, stopping every coroutine launched from
        // it.
        cancel("UI onDestroy")
        UMShareAPI.get(this).release()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On ACTION_DOWN the keyboard check runs before normal dispatch. Other actions go to the
        // window first and fall back to onTouchEvent when no view consumed them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isShouldHideInput(view, ev)) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }

        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * Also gives the focused EditText focus and a visible cursor on each down event. Returns true
     * only when the point is strictly outside the field's window rectangle. For example, with left
     * 0 and width 100, x 50 keeps the keyboard and x 100 hides it.
     */
    open fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            v.requestFocus()
            v.isCursorVisible = true
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    open fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    protected open fun enableSliding(): Boolean {
        return true
    }

    open fun isDarkStatusText(): Boolean {
        return true
    }
}
