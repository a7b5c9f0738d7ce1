/*
 * Fills its bounds with a bitmap scaled by the larger of the width and height ratios, so it covers
 * the bounds with its right edge aligned. The picture is moved up by 85% of the offset given to
 * setOffset, and anything that spills outside the bounds is clipped.
 */
package app.drawable

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.core.graphics.withScale
import androidx.core.graphics.withTranslation
import kotlin.math.max
import app.util.PaintFactory

class MirroredBitmapDrawable(
    private val bitmap: Bitmap
) : Drawable() {

    private val paint: Paint = PaintFactory.createPaint(this, Color.WHITE, false).apply {
        shader = BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR)
    }

    private var offset: Int = 0

    fun setOffset(offset: Int) {
        this.offset = offset
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val containerWidth = bounds.width().toFloat()
        val containerHeight = bounds.height().toFloat()
        // Example: bounds of 1080x600 with a 540x400 bitmap give ratios of 2.0 and 1.5, so the
        // scale is 2.0. The width fills 1080 exactly, and the 800-high image is clipped to 600.
        val scale = max(
            containerWidth / bitmap.width.toFloat(),
            containerHeight / bitmap.height.toFloat()
        )

        canvas.save()
        canvas.clipRect(bounds)

        val bitmapScaledWidth = bitmap.width.toFloat() * scale
        val offsetY = -offset * 0.85f
        // The x shift is zero or less, so any extra width is cut from the left. An offset of 100
        // moves the drawing up by 85.
        canvas.withTranslation(containerWidth - bitmapScaledWidth, offsetY) {
            canvas.withScale(scale, scale, 0f, 0f) {
                canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
            }
        }
        canvas.restore()
    }

    /**
     * Alpha is set on the shared paint, so it applies to the whole bitmap.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
