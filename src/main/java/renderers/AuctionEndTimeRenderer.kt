package renderers

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.netease.buff.R

/**
 * Draws the end time of an auction ("ends in 2h") at the top right of an asset view's head line:
 * an optional clock icon followed by the text.
 */
class AuctionEndTimeRenderer(resources: Resources) {

    private val density = resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 10 * density
        color = ResourcesCompat.getColor(resources, R.color.auction_text_color, null)
    }

    private val icon: Drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, R.drawable.ic_clock, null)!!.mutate())

    private val iconSize = (10 * density).toInt()
    private val iconGap = (2 * density).toInt()
    private val marginRight = (4 * density).toInt()
    private val marginTop = (2 * density).toInt()

    private var text: String = ""
    private var showIcon: Boolean = true
    private var width: Int = 0

    init {
        DrawableCompat.setTint(icon, paint.color)
    }

    fun setText(text: String?) {
        this.text = text ?: ""
    }

    fun setTextColor(color: Int) {
        paint.color = color
        DrawableCompat.setTint(icon, color)
    }

    fun setShowIcon(show: Boolean) {
        showIcon = show
    }

    /** The width of the view this draws into. */
    fun setWidth(width: Int) {
        this.width = width
    }

    /** The width [text] takes, with the icon when shown and the right margin. */
    fun measureWidth(text: String): Float =
        paint.measureText(text) + (if (showIcon) iconSize + iconGap else 0) + marginRight

    fun draw(canvas: Canvas) {
        if (text.isBlank() || width <= 0) return
        val metrics = paint.fontMetrics
        val textRight = (width - marginRight).toFloat()
        val textLeft = textRight - paint.measureText(text)
        val baseline = marginTop - metrics.ascent
        canvas.drawText(text, textLeft, baseline, paint)
        if (showIcon) {
            val iconRight = (textLeft - iconGap).toInt()
            val centerY = (baseline + (metrics.ascent + metrics.descent) / 2).toInt()
            icon.setBounds(iconRight - iconSize, centerY - iconSize / 2, iconRight, centerY + iconSize / 2)
            icon.draw(canvas)
        }
    }
}
