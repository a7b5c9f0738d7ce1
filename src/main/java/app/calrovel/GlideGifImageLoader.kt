/*
 * Implements GIF loading by handing the URL straight to Glide with the given ImageView as the
 * target.
 */
package app.calrovel

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qiyukf.unicorn.api.UnicornGifImageLoader

class GlideGifImageLoader(val context: Context) : UnicornGifImageLoader {

  /**
   * Nothing is loaded if any argument is null. imgName is only checked for null and never used
   * otherwise.
   */
  override fun loadGifImage(url: String?, imageView: ImageView?, imgName: String?) {
    if (url != null && imgName != null && imageView != null) {
      Glide.with(context).load(url).into(imageView)
    }
  }
}
