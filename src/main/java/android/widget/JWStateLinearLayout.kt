/*
 * A LinearLayout whose drawable state can carry extra states set at runtime: applyState stores the
 * array and refreshes, and onCreateDrawableState merges it into the base state.
 */
package android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class JWStateLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    // Null while LinearLayout's constructor asks for the drawable state of a stateful background.
    private var stateArr :IntArray? = IntArray(0)

    fun applyState(stateArr : IntArray) {
        this.stateArr = stateArr
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserving the array's size as extra space gives mergeDrawableStates room, e.g. two
        // stored states add two slots.
        val state = super.onCreateDrawableState(extraSpace + (stateArr?.size ?: 0))
        stateArr?.takeIf { it.isNotEmpty() }?.let {
            View.mergeDrawableStates(state , it)
        }
        return state
    }
}
