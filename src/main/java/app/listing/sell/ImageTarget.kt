/*
 * Glide target for GIF results that drives an ImageItemViewHolder's image and loading views. The
 * no-argument CustomTarget constructor requests the original size. Success hides the loading view
 * and shows the animation, clearing removes the drawable, and failure shows a localized failure
 * message.
 */
package app.listing.sell

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.buff.R
import com.netease.buff.widget.view.BuffLoadingView

class ImageTarget(val holder: ImageItemViewHolder,
                  private val context: Context) : CustomTarget<GifDrawable>() {
  override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
    holder.loadingView.hide()
    holder.imageView.setImageDrawable(resource)
    // Restart the animation from the beginning
    if (resource.isRunning) {
      resource.stop()
    }

    resource.start()
  }

  override fun onLoadCleared(placeholder: Drawable?) {
    holder.imageView.setImageDrawable(null)
  }

  override fun onLoadFailed(errorDrawable: Drawable?) {
    // The super call runs first; after it, the loading view switches to its failed state with the
    // load_failed text.
    super.onLoadFailed(errorDrawable)
    val loadingView: BuffLoadingView = holder.loadingView
    loadingView.setFailed(context.getString(R.string.load_failed))
  }
}
