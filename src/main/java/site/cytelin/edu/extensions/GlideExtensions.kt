/*
 * Loads an image URL into an ImageView with Glide and can clip it to rounded corners or a circle.
 * defaultRes is shown while the image loads and again if it fails. loadFinish reports whether the
 * load succeeded.
 */
package site.cytelin.edu.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

fun ImageView.loadUrl(
    url: String,
    roundRadius: Int = 0,
    defaultRes: Int = 0,
    waitForLayout: Boolean = true,
    loadFinish: (obj: Boolean) -> Unit = {}
) {
    var requestBuilder = Glide.with(this).load(url)
    // roundRadius also picks the shape: a positive value rounds the corners by that radius, -1
    // crops the image to a circle, and 0 or any other negative value applies no transform.
    if (roundRadius > 0) {
        requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(CCRoundCornerTransform(roundRadius)))
    } else if (roundRadius == -1) {
        requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(CCCircleTransform()))
    }
    if (!waitForLayout) {
        // Requests the image at its source size instead of waiting for the view to be measured.
        requestBuilder = requestBuilder.override(Target.SIZE_ORIGINAL)
    }

    requestBuilder.placeholder(defaultRes)
        .addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                loadFinish.invoke(false)
                // Returning false lets Glide go on to show the error drawable, so the callback
                // only observes the result.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                loadFinish.invoke(true)
                return false
            }
        })
        .error(defaultRes).into(this)
}
