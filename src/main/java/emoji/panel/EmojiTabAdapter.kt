package emoji.panel

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import resources.EmojiColors

/**
 * The page dots under an emoji group's pages, drawn as a background: one dot a page, the dot of
 * the page scrolled to (fractions between two pages round to the nearer) in the selected colour.
 */
class EmojiTabAdapter(private val resources: Resources) : Drawable() {

    private var count = 1
    private var selected = 0f

    private val radius = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setCount(count: Int) {
        this.count = count
        invalidateSelf()
    }

    fun getCount(): Int = count

    /** The page shown, counted from 0; 1.5 is half-way between the second and third page. */
    fun setSelected(position: Float) {
        selected = position
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val spacing = radius * 4
        val startX = bounds.exactCenterX() - spacing * (count - 1) / 2
        val shown = Math.round(selected)
        for (i in 0 until count) {
            paint.color = ResourcesCompat.getColor(resources, if (i == shown) EmojiColors.selected else EmojiColors.normal, null)
            canvas.drawCircle(startX + i * spacing, bounds.exactCenterY(), radius, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
