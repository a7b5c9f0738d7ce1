package drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * A background that shows work going on: while started, a light band sweeps across it from left
 * to right, once every [periodMillis]; stopped, it draws nothing.
 */
class LoadingBackgroundDrawable(
    private val periodMillis: Long = 1500L,
    color: Int = Color.argb(40, 255, 255, 255)
) : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    private var startTime = 0L

    private var running = false

    override fun draw(canvas: Canvas) {
        if (!running) return
        val b = bounds
        val fraction = ((SystemClock.uptimeMillis() - startTime) % periodMillis).toFloat() / periodMillis
        val bandWidth = b.width() / 3f
        val left = b.left - bandWidth + (b.width() + bandWidth) * fraction
        canvas.drawRect(left, b.top.toFloat(), left + bandWidth, b.bottom.toFloat(), paint)
        invalidateSelf()
    }

    override fun start() {
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        invalidateSelf()
    }

    override fun stop() {
        if (!running) return
        running = false
        invalidateSelf()
    }

    override fun isRunning(): Boolean = running

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
