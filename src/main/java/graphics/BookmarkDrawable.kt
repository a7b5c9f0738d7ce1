package graphics

import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.animation.OvershootInterpolator

/**
 * The filled bookmark icon (a ribbon with a notch at the bottom), drawn in white so that the
 * image view's colour filter tints it. [showBookmarked] can pop it in with a short scale
 * animation.
 */
class BookmarkDrawable private constructor(private val size: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xffffffff.toInt()
        style = Paint.Style.FILL
    }

    private val path = Path()

    /** 0 draws nothing, 1 the full icon. */
    private var scale = 1f

    private var animator: ValueAnimator? = null

    /** Shows the icon; with [anim] it grows from nothing with a slight overshoot. */
    fun showBookmarked(anim: Boolean) {
        animator?.cancel()
        if (!anim) {
            scale = 1f
            invalidateSelf()
            return
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = OvershootInterpolator()
            addUpdateListener {
                scale = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty || scale <= 0f) return
        // The ribbon takes the middle 14/24 of the width and 18/24 of the height, as the
        // outline icon does.
        val w = b.width().toFloat()
        val h = b.height().toFloat()
        val left = b.left + w * 5f / 24f
        val right = b.left + w * 19f / 24f
        val top = b.top + h * 3f / 24f
        val bottom = b.top + h * 21f / 24f
        val notch = b.top + h * 16f / 24f
        path.reset()
        path.moveTo(left, top)
        path.lineTo(right, top)
        path.lineTo(right, bottom)
        path.lineTo(b.exactCenterX(), notch)
        path.lineTo(left, bottom)
        path.close()
        val save = canvas.save()
        canvas.scale(scale, scale, b.exactCenterX(), b.exactCenterY())
        canvas.drawPath(path, paint)
        canvas.restoreToCount(save)
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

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

    companion object {
        /** A 24 dp icon. */
        fun create(resources: Resources): BookmarkDrawable =
            BookmarkDrawable(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt())
    }
}
