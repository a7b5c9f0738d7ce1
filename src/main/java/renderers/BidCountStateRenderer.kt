/*
 * Draws a bid-state label right-aligned in a view and centred vertically on a given line. Callers
 * set the text, the colour and the icon-and-border mode, and call layout with the view width and
 * centre line before draw. draw reads only these stored values and does nothing while the text is
 * blank or the width is zero. setColor tints the text, the border and the icon together.
 */
package renderers

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.netease.buff.R

/**
 * Draws the bid state of an auction ("3 bids", "leading") at the right end of an asset view's
 * price line; with icon and border on, a bid icon leads the text and a border surrounds both.
 */
class BidCountStateRenderer(resources: Resources) {

    private val density = resources.displayMetrics.density

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10 * density }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
    }
    /**
     * mutate() keeps tinting from changing other drawables loaded from the same resource.
     */
    private val icon: Drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, R.drawable.ic_bid_leading, null)!!.mutate())

    private val iconSize = (10 * density).toInt()
    private val gap = 2 * density
    private val paddingH = 3 * density
    private val paddingV = 1 * density
    private val marginRight = 4 * density
    private val corner = 2 * density
    /**
     * Reused on every draw, so drawing allocates no rectangle.
     */
    private val rect = RectF()

    private var text: String = ""
    private var drawIconAndBorder = false
    private var viewWidth = 0
    private var centerY = 0

    fun setText(text: String) {
        this.text = text
    }

    fun setColor(color: Int) {
        textPaint.color = color
        borderPaint.color = color
        DrawableCompat.setTint(icon, color)
    }

    fun setDrawIconAndBorder(drawIconAndBorder: Boolean) {
        this.drawIconAndBorder = drawIconAndBorder
    }

    /** Places the state in a view [viewWidth] wide, centred on the price line at [centerY]. */
    fun layout(viewWidth: Int, centerY: Int) {
        this.viewWidth = viewWidth
        this.centerY = centerY
    }

    fun draw(canvas: Canvas) {
        if (text.isBlank() || viewWidth <= 0) return
        val metrics = textPaint.fontMetrics
        val textHeight = metrics.descent - metrics.ascent
        val textWidth = textPaint.measureText(text)
        val right = viewWidth - marginRight
        // Padding applies only with a border; without one, the text ends at marginRight.
        val padding = if (drawIconAndBorder) paddingH else 0f
        val textRight = right - padding
        val textLeft = textRight - textWidth
        // With density 2, a text width of 40 and viewWidth 200: right 192, textRight 186, textLeft
        // 146, contentLeft 146 − 4 − 20 = 122.
        val contentLeft = if (drawIconAndBorder) textLeft - gap - iconSize else textLeft
        // Puts the middle of the text's ascent–descent span on centerY.
        val baseline = centerY - (metrics.ascent + metrics.descent) / 2
        if (drawIconAndBorder) {
            // The border reaches from contentLeft − padding to right, and extends paddingV above
            // and below the text height.
            rect.set(contentLeft - padding, centerY - textHeight / 2 - paddingV, right, centerY + textHeight / 2 + paddingV)
            canvas.drawRoundRect(rect, corner, corner, borderPaint)
            val iconLeft = contentLeft.toInt()
            icon.setBounds(iconLeft, centerY - iconSize / 2, iconLeft + iconSize, centerY + iconSize / 2)
            icon.draw(canvas)
        }
        canvas.drawText(text, textLeft, baseline, textPaint)
    }
}
