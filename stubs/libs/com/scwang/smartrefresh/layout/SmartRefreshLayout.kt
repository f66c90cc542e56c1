/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
 * serves: only the members this app calls, handed on to androidx's SwipeRefreshLayout, which holds
 * the content declared inside this layout.
 */
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private val swipe = SwipeRefreshLayout(context)

    override fun onFinishInflate() {
        super.onFinishInflate()
        val content = (0 until childCount).map { getChildAt(it) }
        removeAllViews()
        content.forEach { swipe.addView(it) }
        addView(swipe, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnRefreshListener(listener: OnRefreshListener?): SmartRefreshLayout {
        swipe.setOnRefreshListener { listener?.onRefresh(this) }
        return this
    }

    fun setEnableRefresh(enabled: Boolean): SmartRefreshLayout {
        swipe.isEnabled = enabled
        return this
    }

    override fun finishRefresh(): RefreshLayout {
        swipe.isRefreshing = false
        return this
    }
}
