/*
 * Turns taps anywhere on this layout into clicks on a child RadioButton, and reports that button's
 * check changes to the parent RadioGroup by its id. With several RadioButton children, the last
 * one added owns the layout's click listener.
 */
package site.cytelin.edu.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

class RadioDelegateLayout(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child is RadioButton) {
            setOnClickListener {
                child.performClick()
            }
            child.setOnCheckedChangeListener { buttonView, _ ->
                val radioGroup = parent as? RadioGroup
                radioGroup?.check(buttonView.id)
            }
        }
    }

}
