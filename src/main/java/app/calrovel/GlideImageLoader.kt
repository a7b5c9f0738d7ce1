/*
 * Starts asynchronous bitmap loads through Glide. Results are delivered through a
 * BitmapLoadTarget, which is given this loader so it can reach the context for its fallback image.
 */
package app.calrovel

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader

class GlideImageLoader(val context: Context) : UnicornImageLoader {

  override fun loadImage(uri: String?, width: Int, height: Int, listener: ImageLoaderListener?) {
    var realWidth = width
    var realHeight = height

    // If either dimension is not positive, both are replaced with Target.SIZE_ORIGINAL. For
    // example, (200, 0) becomes original width and original height, so Glide does not scale the
    // image.
    if (width <= 0 || height <=0) {
      realWidth = Target.SIZE_ORIGINAL
      realHeight = Target.SIZE_ORIGINAL
    }

    Glide.with(context)
            .asBitmap()
            .load(uri)
            .into(BitmapLoadTarget(realWidth, realHeight, listener, this))
  }


  /**
   * Synchronous loading is not provided here; every call returns null.
   */
  override fun loadImageSync(uri: String?, width: Int, height: Int): Bitmap? {
    return null
  }

}
