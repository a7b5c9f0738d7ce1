package extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * Loads the image at [url] into the view with Glide. A null or blank url shows [placeholder].
 * [game] and [appId] name the game the image belongs to; [autoPlay] and [doNotCensorImageFile]
 * are accepted for the callers that pass them and change nothing here.
 */
fun ImageView.loadImage(
    url: String?,
    game: String? = null,
    crossFade: Boolean = true,
    placeholder: Drawable? = null,
    scaleType: ImageView.ScaleType? = null,
    fitCenter: Boolean = false,
    centerCrop: Boolean = false,
    centerInside: Boolean = false,
    circle: Boolean = false,
    circleCrop: Boolean = false,
    dontAnimate: Boolean = false,
    autoPlay: Boolean = true,
    appId: String? = null,
    width: Int? = null,
    height: Int? = null,
    doNotCensorImageFile: Boolean = false,
) {
    if (scaleType != null) this.scaleType = scaleType
    if (url.isNullOrBlank()) {
        Glide.with(this).clear(this)
        setImageDrawable(placeholder)
        return
    }
    var request = Glide.with(this).load(url)
    if (placeholder != null) request = request.placeholder(placeholder).error(placeholder)
    if (fitCenter) request = request.fitCenter()
    if (centerCrop) request = request.centerCrop()
    if (centerInside) request = request.centerInside()
    if (circle || circleCrop) request = request.circleCrop()
    if (width != null && height != null) request = request.override(width, height)
    request = if (dontAnimate || !crossFade) request.dontAnimate() else request.transition(DrawableTransitionOptions.withCrossFade())
    request.into(this)
}

/**
 * Loads [url] into the view with [placeholder] shown until it arrives (see the main overload);
 * [fitSize] fits the picture inside the view, and without [animate] it shows without a fade.
 */
fun ImageView.loadImage(
    url: String?,
    placeholder: Drawable,
    crossFade: Boolean,
    centerCrop: Boolean = false,
    width: Int? = null,
    height: Int? = null,
    fitSize: Boolean = false,
    animate: Boolean = true,
) = loadImage(url, null, crossFade = crossFade, placeholder = placeholder, centerCrop = centerCrop, fitCenter = fitSize, dontAnimate = !animate,
    width = width, height = height)

/** Shows [drawable] in the view, cancelling any image load in flight. */
fun ImageView.loadImage(drawable: Drawable?) {
    Glide.with(this).clear(this)
    setImageDrawable(drawable)
}

/** Loads [url] into [view] (see [ImageView.loadImage]). */
fun loadImage(view: ImageView, url: String?, game: String? = null) = view.loadImage(url, game)
