/*
 * Glide transformation that center-crops an image, then redraws it through a shader into an
 * ARGB_4444 bitmap with corners rounded by px pixels. Because px is part of both the ID and
 * equals, transforms with different radii, such as px 8 and px 12, get separate cache entries.
 */
package site.cytelin.edu.extensions

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CCRoundCornerTransform(val px: Int) : CenterCrop() {
    private val ID = "com.bumptech.glide.load.resource.bitmap.CenterCrop.ROUND_$px"
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    // The memory cache tells transformations apart by these, as the disk cache does by the ID.
    override fun equals(other: Any?): Boolean = other is CCRoundCornerTransform && other.px == px

    override fun hashCode(): Int = ID.hashCode()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Falls back to the cropped bitmap only if roundCrop yields null, which happens just for a
        // null source.
        return roundCrop(pool, bitmap) ?: bitmap
    }


    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        // The output matches the cropped size and is reused from the pool when one is available.
        var result: Bitmap? = pool.get(source.width, source.height, Bitmap.Config.ARGB_4444)
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_4444)
        }

        result?.let {
            val canvas = Canvas(it)
            val paint = Paint()
            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.isAntiAlias = true
            val rectF = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
            // Both corner radii equal px, so px 8 on a 100x100 crop rounds each corner with an
            // 8-pixel arc; areas outside the arcs are not painted.
            canvas.drawRoundRect(rectF, px.toFloat(), px.toFloat(), paint)
        }
        return result
    }

}
