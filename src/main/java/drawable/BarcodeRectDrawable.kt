package drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Outlines where a code was found in the camera preview. The rectangle is in the coordinates of
 * the view that shows this drawable.
 */
class BarcodeRectDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.GREEN
        strokeWidth = 6f
    }

    private val barcodeRect = Rect()

    /** Outlines [rect] from now on. */
    fun setBarcodeRect(rect: Rect) {
        barcodeRect.set(rect)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(barcodeRect, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
