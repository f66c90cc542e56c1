/*
 * Draws STARS stars across its width. Each star is drawn first in the empty paint, then drawn
 * again in the filled paint, clipped to the part of the rating that falls on that star.
 */
package site.cytelin.edu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * Five stars, filled up to [rating] (0 to 5, halves drawn as half a star).
 */
class RatingStarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var rating = 0f
        set(value) {
            // The value is clamped to 0..STARS, and the view is redrawn on every change.
            field = value.coerceIn(0f, STARS.toFloat())
            invalidate()
        }

    private val filled = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB400") }
    private val empty = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E0E0E0") }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (14 * resources.displayMetrics.density).toInt()
        // Stars are 14dp square with half a star between them: at density 2 that is 28px stars and
        // a view 28*5 + 14*4 = 196px wide.
        setMeasuredDimension(resolveSize(size * STARS + size / 2 * (STARS - 1), widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val size = height.toFloat()
        // The stars span the measured width: the first starts at the left edge and the last ends
        // at the right edge.
        val step = if (STARS > 1) (width - size) / (STARS - 1) else 0f
        for (i in 0 until STARS) {
            val star = star(i * step + size / 2, size / 2, size / 2)
            canvas.drawPath(star, empty)
            // The share of star i to fill: a rating of 2.5 gives 1, 1, 0.5, 0, 0.
            val fill = (rating - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                // The clip runs from the star's left edge across fill times its width, so a half
                // star fills its left half.
                canvas.clipRect(i * step, 0f, i * step + size * fill, size)
                canvas.drawPath(star, filled)
                canvas.restore()
            }
        }
    }

    private fun star(cx: Float, cy: Float, r: Float) = Path().apply {
        for (k in 0 until 10) {
            // Ten points alternate between the outer radius and 0.45 of it, 36 degrees apart,
            // starting straight up at -90 degrees.
            val radius = if (k % 2 == 0) r else r * 0.45f
            val angle = Math.PI / 5 * k - Math.PI / 2
            val x = cx + (radius * cos(angle)).toFloat()
            val y = cy + (radius * sin(angle)).toFloat()
            if (k == 0) moveTo(x, y) else lineTo(x, y)
        }
        close()
    }

    companion object {
        private const val STARS = 5
    }
}
