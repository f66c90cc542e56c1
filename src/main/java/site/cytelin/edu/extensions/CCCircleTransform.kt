/*
 * Glide transformation that center-crops an image to the requested size. It then paints the result
 * through a shader as a circle into an ARGB_4444 bitmap. A fixed ID feeds the disk cache key, and
 * equals and hashCode make every instance count as the same transformation.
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

class CCCircleTransform : CenterCrop() {
    private val ID = "com.bumptech.glide.load.resource.bitmap.CenterCrop.circle"
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    // The memory cache tells transformations apart by these, as the disk cache does by the ID.
    override fun equals(other: Any?): Boolean = other is CCCircleTransform

    override fun hashCode(): Int = ID.hashCode()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // roundCrop returns null only for a null source, so this falls back to the cropped bitmap
        // just in that case.
        return roundCrop(pool, bitmap) ?: bitmap
    }


    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        // Reuses a pooled bitmap of the cropped size when one exists, and otherwise allocates a
        // new one.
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
            // The radius is half the shorter side, so a 200x120 bitmap gets a circle of radius 60
            // centered at (100, 60); pixels outside it are not painted.
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width().coerceAtMost(rectF.height()) / 2, paint)
        }
        return result
    }

}
