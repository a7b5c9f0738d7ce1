package app.imagegallery

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.ItemGalleryBinding
import gallery.GalleryModels

/**
 * One page of the image gallery: loads the picture of a [GalleryModels] into [binding] and tells
 * [callbacks] whether it loaded (and whether it is a GIF); a tap on it goes to [callbacks] too.
 */
class ImageGalleryViewHolder(
    private val activity: BuffActivity,
    private val binding: ItemGalleryBinding,
    private val callbacks: ImageGalleryAdapter.ImageGalleryCallbacks
) {

    init {
        binding.image.setOnClickListener { callbacks.onClickImage() }
    }

    /** Shows [source] in the page, a child of [container]. */
    fun bind(container: ViewGroup, source: GalleryModels) {
        val url = when (source) {
            is GalleryModels.EmojiPreviewParams -> source.url
            is GalleryModels.UrlPreviewParams -> source.url
        }
        Glide.with(activity).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                if (callbacks.isCurrent(source)) callbacks.onFailLoadFile()
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                callbacks.setGif(source, resource is GifDrawable)
                if (callbacks.isCurrent(source)) callbacks.onSuccessLoadFile()
                return false
            }
        }).into(binding.image)
    }
}
