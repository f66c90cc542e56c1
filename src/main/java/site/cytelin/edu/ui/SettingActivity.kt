package site.cytelin.edu.ui

import android.graphics.Rect
import android.view.View

/**
 * True when window point (x, y) is inside this view; right and bottom edges are excluded.
 */
fun View.underLocation(x: Float, y: Float): Boolean {
    val location = IntArray(2)
    getLocationInWindow(location)
    val rect = Rect(location.get(0), location.get(1), location.get(0) + width, location.get(1) + height)
    if (rect.contains(x.toInt(), y.toInt())) {
        return true
    }
    return false
}
