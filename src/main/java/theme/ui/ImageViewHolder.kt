/*
 * Loads a web image sized to the holder's image view and requests WEBP at quality 70. If the view
 * is already laid out with no pending layout, it loads at once using the current width and height.
 * Otherwise a one-time layout listener waits for real dimensions before it builds the URL.
 */
package theme.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.http2.ImageProcessing
import com.netease.buff.databinding.ImageBinding
import extensions.displayWebImage
import extensions.resolveColor
import theme.ImageColors
import ui.dialog.ImageUrlResolver

class ImageViewHolder(private val binding: ImageBinding) : RecyclerView.ViewHolder(binding.root) {

  fun bindImage(url: String) {
    val imageView = binding.imageView
    val callback = object : View.OnLayoutChangeListener {
      override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removes itself first, so the image loads once per bind rather than on every later layout
        // change.
        view.removeOnLayoutChangeListener(this)
        binding.imageView.displayWebImage(
            url = ImageUrlResolver.resolveWebImage(
                url = url,
                width = view.width,
                height = view.height,
                format = ImageProcessing.ImageOptions.ImageFormat.WEBP,
                quality = "70"
            ),
            placeHolderBackgroundTint = binding.root.resolveColor(ImageColors.image_place_holder),
        )
      }
    }

    // Before layout, width and height may still be 0, which would request a wrongly sized image.
    if (imageView.isLaidOut && !imageView.isLayoutRequested) {
      val view = imageView
      binding.imageView.displayWebImage(
          url = ImageUrlResolver.resolveWebImage(
              url = url,
              width = view.width,
              height = view.height,
              format = ImageProcessing.ImageOptions.ImageFormat.WEBP,
              quality = "70"
          ),
          placeHolderBackgroundTint = binding.root.resolveColor(ImageColors.image_place_holder),
      )
    } else {
      imageView.addOnLayoutChangeListener(callback)
    }
  }
}
