/*
 * Holds the color, height in pixels and margins of one divider row for LineItemBinder.
 */
package site.cytelin.edu.ui.binders

import android.graphics.Color

import site.cytelin.edu.extensions.getDp

data class LineItemData(var height:Float = 0.7f.getDp(), var color:Int = Color.GRAY, var leftMargin:Int = 0.getDp(), var rightMargin:Int = 0.getDp(), var topMargin: Int = 0, var bottomMargin: Int = 0)
