package image

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * The placeholder an image view shows while its picture loads: [placeholder] drawn at its own size
 * (shrunk to fit when the view is smaller) in the middle of the view, however large the view is.
 */
class BannerImageCallback(private val placeholder: Drawable?) : Drawable() {

    override fun draw(canvas: Canvas) {
        val inner = placeholder ?: return
        val bounds = bounds
        if (bounds.isEmpty) return
        var w = inner.intrinsicWidth.takeIf { it > 0 } ?: bounds.width()
        var h = inner.intrinsicHeight.takeIf { it > 0 } ?: bounds.height()
        if (w > bounds.width() || h > bounds.height()) {
            val scale = minOf(bounds.width().toFloat() / w, bounds.height().toFloat() / h)
            w = (w * scale).toInt()
            h = (h * scale).toInt()
        }
        val left = bounds.left + (bounds.width() - w) / 2
        val top = bounds.top + (bounds.height() - h) / 2
        inner.setBounds(left, top, left + w, top + h)
        inner.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        placeholder?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        placeholder?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
