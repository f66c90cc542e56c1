/*
 * Selection state is stored as the visibility of the view tagged "choose", and editable toggles
 * both focus flags together.
 */
package site.cytelin.edu.user

import android.view.View
import android.widget.EditText

fun View.setChoosed(choosed: Boolean) {
    findViewWithTag<View>("choose")?.let {
        it.visibility = if (choosed) View.VISIBLE else View.GONE
    }
}

fun View.isChoosed(): Boolean {
    // With no tagged view, the result falls back to false.
    return findViewWithTag<View>("choose")?.let {
        it.visibility == View.VISIBLE
    }?:false
}

fun EditText.editable(canEdit: Boolean) {
    isFocusable = canEdit
    isFocusableInTouchMode = canEdit
}
