/*
 * TextView that implements Checkable. When the view is checked, it adds state_checked to its
 * drawable state, so selectors can style it. The initial value comes from the android:checked XML
 * attribute.
 */
package site.cytelin.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView

class JWStateTextView : AppCompatTextView, Checkable {

    /**
     * Reads android:checked from the XML attributes and defaults to false. A null context throws a
     * NullPointerException from the !! operator.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        if (null != attrs) {
            isChecked = attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res/android",
                "checked",
                false
            )
        }
    }

    private val checkedState by lazy { intArrayOf(android.R.attr.state_checked) }

    var mCheckedFlag = false

    override fun isChecked(): Boolean = mCheckedFlag

    override fun toggle() = setChecked(!mCheckedFlag)

    /**
     * Refreshes the drawable state only when the value actually changes, so repeated calls with
     * the same value do nothing.
     */
    override fun setChecked(checked: Boolean) {
        if (mCheckedFlag != checked) {
            mCheckedFlag = checked
            refreshDrawableState()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for state_checked, the only state this view adds.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, checkedState)
        }
        return drawableState
    }

}
