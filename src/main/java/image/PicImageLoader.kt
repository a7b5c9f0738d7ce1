package image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads the pictures and emojis of posts and comments into image views. */
object PicImageLoader {

    /**
     * Shows [url], with [thumbnailUrl] while it loads. A known [ratio] (width / height) sets the
     * view's height from its laid-out width, so the picture keeps its shape.
     */
    fun loadPicture(context: Context, view: ImageView, url: String, thumbnailUrl: String?, ratio: Float?) {
        if (ratio != null && ratio > 0f) {
            view.post {
                if (view.width > 0) {
                    view.layoutParams = view.layoutParams.apply { height = (view.width / ratio).toInt() }
                }
            }
        }
        val request = Glide.with(context).load(url)
        (if (thumbnailUrl != null) request.thumbnail(Glide.with(context).load(thumbnailUrl)) else request).into(view)
    }

    /**
     * Shows the emoji picture [url]. A [blurred] or [nsfw] emoji is not shown: the view keeps
     * [placeholder].
     */
    fun load(context: Context, view: ImageView, url: String, blurred: Boolean, nsfw: Boolean, placeholder: Drawable?) {
        if (blurred || nsfw) {
            Glide.with(context).clear(view)
            view.setImageDrawable(placeholder)
            return
        }
        Glide.with(context).load(url).placeholder(placeholder).into(view)
    }
}
