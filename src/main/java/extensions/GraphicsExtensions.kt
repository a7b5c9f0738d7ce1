package extensions

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.netease.buff.market.model.AssetInfo
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide

/** [dp] density-independent pixels in pixels, unrounded. */
fun Resources.dpF(dp: Float): Float = dp * displayMetrics.density

/** [dp] density-independent pixels in pixels, rounded to the nearest pixel. */
fun Resources.dpRounded(dp: Float): Int = Math.round(dp * displayMetrics.density)

/** An anti-aliased paint of [color]. */
fun paint(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

/** An anti-aliased paint of [color], for drawing on this view. */
@Suppress("UnusedReceiverParameter")
fun View.paint(color: Int): Paint = extensions.paint(color)

/** Tints this drawable with [color] on every API level. */
fun Drawable.setTintCompat(color: Int) = DrawableCompat.setTint(DrawableCompat.wrap(this), color)

/**
 * Loads the image at [url] as a bitmap of [width] x [height] pixels; null when it can't be loaded.
 * Blocks, so it is called off the main thread.
 */
fun View.loadBitmap(url: String?, width: Int, height: Int): Bitmap? {
    if (url.isNullOrBlank() || width <= 0 || height <= 0) return null
    return try {
        Glide.with(context.applicationContext).asBitmap().load(url).submit(width, height).get()
    } catch (e: Exception) {
        null
    }
}

/**
 * Loads the icon of an asset of [appId]: the inspection image of [assetInfo] when [inspection]
 * (or, for CS2, [inspectionCS2]) is on and the asset has one, else the goods icon at [url].
 * [crop] fills the view (centre crop) instead of fitting the image; [targetHeight] scales the
 * image to that height, keeping the view's width.
 */
fun ImageView.loadImage(
    url: String?,
    appId: String,
    assetInfo: AssetInfo?,
    crop: Boolean,
    inspection: Boolean,
    inspectionCS2: Boolean,
    targetHeight: Int? = null
) {
    val extras = assetInfo?.extras
    val inspectionUrl = when {
        inspectionCS2 -> extras?.cs2InspectionThumbnailUrl
        inspection -> extras?.inspectionUrl?.get()
        else -> null
    }
    val width = targetHeight?.let { (this.width.takeIf { w -> w > 0 } ?: it) }
    loadImage(
        inspectionUrl?.takeIf { it.isNotBlank() } ?: url,
        appId = appId,
        centerCrop = crop,
        fitCenter = !crop,
        width = width,
        height = targetHeight
    )
}
