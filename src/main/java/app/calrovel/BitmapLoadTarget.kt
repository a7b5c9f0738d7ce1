/*
 * Bridges a Glide bitmap load to an ImageLoaderListener. A successful bitmap is handed to the
 * listener. If the listener throws a RuntimeException while taking it, the listener gets a
 * substitute bitmap instead. A failed load is reported to the listener as a plain Exception.
 */
package app.calrovel

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.buff.R
import com.qiyukf.unicorn.api.ImageLoaderListener

class BitmapLoadTarget(width: Int, height: Int, val listener: ImageLoaderListener?, val loader: GlideImageLoader):CustomTarget<Bitmap>(width, height){
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    /**
     * If the first onLoadComplete call throws, it is called a second time with the substitute.
     * That second call is not wrapped, so an exception thrown there propagates out of this method.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
       try {
         listener?.onLoadComplete(resource)
       }catch (e: RuntimeException) {
         // Fall back to the placeholder image, or a blank 1x1 bitmap
         val drawable  = loader.context.resources.getDrawable(R.drawable.placeholder)
         // Only a BitmapDrawable exposes a bitmap directly. Any other drawable type yields null
         // here, which leads to the 1x1 ARGB_8888 fallback below.
         val bitmap =  if(drawable is BitmapDrawable) {
           drawable.bitmap
         }else {
           null
         }
         listener?.onLoadComplete(bitmap ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
       }
    }

  /**
   * The error drawable Glide passes in is ignored, and the failure reason is not carried over.
   */
  override fun onLoadFailed(errorDrawable: Drawable?) {
    listener?.onLoadFailed(Exception("Load failed"))
  }
}
