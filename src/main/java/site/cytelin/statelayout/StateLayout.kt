package site.cytelin.statelayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Shows one of four states over its content: the content itself, loading, empty or error. The
 * empty and error views retry through their actions when tapped.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var animProvider: ViewAnimProvider? = null
    private var emptyAction: View.OnClickListener? = null
    private var errorAction: View.OnClickListener? = null
    private var retryEmpty = true

    private val messageView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#999999"))
        textSize = 14f
    }
    private val progressView = ProgressBar(context)
    private val stateView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        isClickable = true
        addView(progressView)
        addView(messageView)
        visibility = View.GONE
    }

    /** The state now shown: one of [CONTENT], [LOADING], [EMPTY], [ERROR]. */
    var state = CONTENT
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        bringStateViewToFront()
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child != stateView) bringStateViewToFront()
    }

    private fun bringStateViewToFront() {
        if (stateView.parent == null) addView(stateView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        else stateView.bringToFront()
    }

    fun setViewSwitchAnimProvider(provider: ViewAnimProvider?) {
        animProvider = provider
    }

    fun setEmptyAction(action: View.OnClickListener?) {
        emptyAction = action
    }

    fun setErrorAction(action: View.OnClickListener?) {
        errorAction = action
    }

    fun showContentView() = switchTo(CONTENT, "", false)

    fun showProgressView(msg: String = "") = switchTo(LOADING, msg, true)

    fun showEmptyView(msg: String = "", retry: Boolean = true) {
        retryEmpty = retry
        switchTo(EMPTY, msg.ifEmpty { "暂无数据" }, false)
    }

    fun showErrorView(msg: String = "") = switchTo(ERROR, msg.ifEmpty { "加载失败，点击重试" }, false)

    private fun switchTo(newState: Int, msg: String, progress: Boolean) {
        state = newState
        messageView.text = msg
        progressView.visibility = if (progress) View.VISIBLE else View.GONE
        stateView.setOnClickListener(when (newState) {
            EMPTY -> if (retryEmpty) emptyAction else null
            ERROR -> errorAction
            else -> null
        })
        val show = newState != CONTENT
        if (show == (stateView.visibility == View.VISIBLE)) return
        if (show) {
            stateView.visibility = View.VISIBLE
            animProvider?.showAnimation(stateView)
        } else {
            animProvider?.hideAnimation(stateView) { stateView.visibility = View.GONE } ?: run { stateView.visibility = View.GONE }
        }
    }

    companion object {
        const val CONTENT = 0
        const val LOADING = 1
        const val EMPTY = 2
        const val ERROR = 3
    }
}

/**
 * How the state view comes and goes.
 */
interface ViewAnimProvider {
    fun showAnimation(view: View)

    fun hideAnimation(view: View, end: () -> Unit)
}

class FadeViewAnimProvider : ViewAnimProvider {
    override fun showAnimation(view: View) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(200).start()
    }

    override fun hideAnimation(view: View, end: () -> Unit) {
        view.animate().alpha(0f).setDuration(200).withEndAction(end).start()
    }
}
