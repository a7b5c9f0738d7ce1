package drawable

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * A spinner: an arc of [color] turning around the centre of the bounds. [showError] stops it and
 * draws the whole ring, with a bar across it.
 */
open class ProgressDrawable(private val color: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = this@ProgressDrawable.color
    }
    private val oval = RectF()
    private var angle = 0f
    private var error = false

    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            angle = it.animatedValue as Float
            invalidateSelf()
        }
    }

    /** Starts (or restarts) turning and leaves the error state. */
    fun spin() {
        error = false
        if (!animator.isStarted) {
            animator.start()
        } else if (animator.isPaused) {
            animator.resume()
        }
        invalidateSelf()
    }

    /** Holds the spinner where it is, e.g. while its view is hidden. */
    fun pause() {
        if (animator.isRunning) {
            animator.pause()
        }
    }

    /** Goes on turning after [pause]; does nothing in the error state. */
    fun resume() {
        if (!error && animator.isPaused) {
            animator.resume()
        }
    }

    /** Stops turning and shows the failed state. */
    fun showError() {
        error = true
        animator.cancel()
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        if (size <= 0f) {
            return
        }
        val stroke = size / 10f
        paint.strokeWidth = stroke
        val left = bounds.exactCenterX() - size / 2 + stroke
        val top = bounds.exactCenterY() - size / 2 + stroke
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke)
        if (error) {
            canvas.drawArc(oval, 0f, 360f, false, paint)
            canvas.drawLine(oval.centerX(), oval.top + stroke * 2, oval.centerX(), oval.centerY() + stroke, paint)
        } else {
            canvas.drawArc(oval, angle - 90f, 270f, false, paint)
        }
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
