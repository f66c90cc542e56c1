/*
 * A TextView that implements Checkable: the checked flag comes from android:checked in XML or from
 * setChecked or toggle, and any change refreshes the drawable state so state_checked selectors
 * follow it.
 */
package android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class JWStateTextView(context: Context, attrs:AttributeSet?) : TextView(context, attrs) , Checkable  {

    var mCheckedFlag = false

    init {

        attrs?.let {
            // The setter runs here, so an XML value of true goes through setChecked.
            val checked = it.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false)
            isChecked = checked
        }

    }

    override fun isChecked(): Boolean {
        return mCheckedFlag
    }

    override fun toggle() {
        isChecked = !mCheckedFlag
    }

    override fun setChecked(checked: Boolean) {
        // The refresh is skipped when the value is unchanged.
        if (mCheckedFlag!=checked) {
            mCheckedFlag = checked
            refreshDrawableState()
        }
    }

    private val checkedState: IntArray by lazy {
        intArrayOf(android.R.attr.state_checked)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // 添加了一个状态之后，需要对原有的进行加1
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        // The slot reserved above holds state_checked only when checked.
        if (isChecked) {
            View.mergeDrawableStates(drawableState, checkedState)
        }

        return drawableState
    }
}
