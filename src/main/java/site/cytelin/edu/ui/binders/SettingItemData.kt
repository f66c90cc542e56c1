/*
 * Describes one settings row. Each text and the icon can be given as a ready value or as a
 * resource id that is looked up only when asked for, against a Context that defaults to
 * AppContext.context.
 */
package site.cytelin.edu.ui.binders

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import site.cytelin.edu.AppContext

data class SettingItemData(
    private val title: CharSequence? = null,
    private val subtitle: CharSequence? = null,
    @StringRes private val titleRes : Int = 0,
    @StringRes private val subtitleRes: Int = 0,
    @DrawableRes private val icon: Int = 0,
    private val iconBitmap: Bitmap? = null,
    private val iconDrawable: Drawable? = null,
    var bundle: Bundle? = null,
    var isNew: Boolean = false,
    var route: String?) {
    /**
     * Checks in order: ready drawable, then bitmap, then resource id. For example, with only icon
     * set to a drawable id, the third branch loads it, and with none set the result is null.
     */
    fun getIcon(context: Context = AppContext.context): Drawable? = when {
        iconDrawable != null -> iconDrawable
        iconBitmap != null -> BitmapDrawable(iconBitmap)
        icon != 0 -> context.resources.getDrawable(icon)
        else -> null
    }
    fun getTitle(context: Context = AppContext.context) : CharSequence {
        // When title is null, titleRes is passed to getString as is, so it must name a string
        // resource; getSubTitle follows the same rule.
        return title ?: context.resources.getString(titleRes)
    }
    fun getSubTitle(context: Context = AppContext.context) : CharSequence {
        return subtitle ?: context.resources.getString(subtitleRes)
    }
}
