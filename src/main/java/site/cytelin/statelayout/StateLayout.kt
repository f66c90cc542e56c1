/*
 * Lays one state view over its other children: a vertical stack of a spinner and a message on
 * white. Hiding it shows the content; showing it covers the content with the loading, empty or
 * error state. All four show calls go through switchTo, which updates the text, the spinner and
 * the tap action on every call. It animates, through an optional ViewAnimProvider, only when the
 * visibility actually changes.
 */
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
        // The overlay is clickable, so taps on it are taken by it instead of reaching the content
        // beneath.
        isClickable = true
        addView(progressView)
        addView(messageView)
        visibility = View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Adds the state view after the children inflated from XML, so it is drawn above them.
        bringStateViewToFront()
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // Keeps the overlay last when children are added later; skipping stateView stops its own
        // addView from looping back here.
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

    fun showContentView() = switchTo("", false, null, show = false)

    fun showProgressView(msg: String = "") = switchTo(msg, true, null)

    /**
     * With retry false the empty view gets no tap action; both the empty and the error view fall
     * back to a default message when msg is empty.
     */
    fun showEmptyView(msg: String = "", retry: Boolean = true) =
        switchTo(msg.ifEmpty { "暂无数据" }, false, if (retry) emptyAction else null)

    fun showErrorView(msg: String = "") = switchTo(msg.ifEmpty { "加载失败，点击重试" }, false, errorAction)

    /** Shows the state view with [msg] (or hides it for the content), tapping it runs [action]. */
    private fun switchTo(msg: String, progress: Boolean, action: View.OnClickListener?, show: Boolean = true) {
        messageView.text = msg
        progressView.visibility = if (progress) View.VISIBLE else View.GONE
        // The action is set on every call, so a null action clears the previous state's listener.
        stateView.setOnClickListener(action)
        // If the view already has the wanted visibility, the text and the action are updated but
        // no animation runs.
        if (show == (stateView.visibility == View.VISIBLE)) return
        if (show) {
            stateView.visibility = View.VISIBLE
            animProvider?.showAnimation(stateView)
        } else {
            // With a provider, GONE is set only when its hide animation ends; without one, it is
            // set at once.
            animProvider?.hideAnimation(stateView) { stateView.visibility = View.GONE } ?: run { stateView.visibility = View.GONE }
        }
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
        // Starts from transparent, since a previous hide leaves alpha at 0.
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(200).start()
    }

    override fun hideAnimation(view: View, end: () -> Unit) {
        // end runs once the fade is over; StateLayout uses it to set the view GONE.
        view.animate().alpha(0f).setDuration(200).withEndAction(end).start()
    }
}
