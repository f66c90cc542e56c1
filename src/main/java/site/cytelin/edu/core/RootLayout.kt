/*
 * Root frame that still fits system windows but zeroes the top inset first, so content runs under
 * the status bar while the other insets still pad.
 */
package site.cytelin.edu.core

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 *
 * 解决沉浸式状态栏问题
 *
 */
class RootLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        fitsSystemWindows = true
    }

    override fun fitSystemWindows(insets: Rect?): Boolean {
        insets?.top = 0
        return super.fitSystemWindows(insets)
    }
}
