/*
 * LinearLayout that merges a caller-supplied set of extra drawable states into its own. applyState
 * stores the array and refreshes, so state-list backgrounds redraw. An empty array adds nothing.
 */
package site.cytelin.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class JWStateLinearLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    // Null while LinearLayout's constructor asks for the drawable state of a stateful background.
    private var stateArr: IntArray? = intArrayOf()

    fun applyState(stateArr: IntArray) {
        this.stateArr = stateArr
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves slots for the custom states before mergeDrawableStates copies them in. For
        // example, extraSpace 0 with two custom states asks the parent for two spare slots.
        val drawableState = super.onCreateDrawableState(extraSpace + (stateArr?.size ?: 0))

        stateArr?.takeIf { it.isNotEmpty() }?.let {
            mergeDrawableStates(drawableState, it)
        }

        return drawableState
    }
}
