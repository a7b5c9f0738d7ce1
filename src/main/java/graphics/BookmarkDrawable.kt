package graphics

import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.animation.OvershootInterpolator
import com.netease.buff.R

/**
 * The bookmarked state's word ([R.drawable.bookmarked], "Bookmarked"), drawn in its own colour so
 * that it stands apart from the outline's "Bookmark", which the image view's colour filter tints.
 * [showBookmarked] can pop it in with a short scale animation.
 */
class BookmarkDrawable private constructor(private val word: Drawable) : Drawable() {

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
        word.bounds = b
        val save = canvas.save()
        canvas.scale(scale, scale, b.exactCenterX(), b.exactCenterY())
        word.draw(canvas)
        canvas.restoreToCount(save)
    }

    override fun getIntrinsicWidth(): Int = word.intrinsicWidth

    override fun getIntrinsicHeight(): Int = word.intrinsicHeight

    override fun setAlpha(alpha: Int) {
        word.alpha = alpha
        invalidateSelf()
    }

    /** Left off the word, so the bookmarked state keeps its own colour. */
    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        fun create(resources: Resources): BookmarkDrawable =
            BookmarkDrawable(resources.getDrawable(R.drawable.bookmarked, null).mutate())
    }
}
