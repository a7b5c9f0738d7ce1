package bw

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * A coupon tag in a line of text: [background] behind an icon slot ([iconWidth] × [iconHeight],
 * drawn by the background's own layers) and [text] in [textColor], [iconPadding] apart, with
 * [padding] pixels split over both ends. The tag text is [scale] times the line's text size;
 * the tag is centred on the line.
 */
class CouponSpan(
    private val background: Drawable,
    private val text: CharSequence,
    private val textColor: Int,
    private val padding: Int,
    private val iconPadding: Int = 0,
    private val iconWidth: Int = 0,
    private val iconHeight: Int = 0,
    private val scale: Float = 1f
) : ReplacementSpan() {

    private fun textPaint(paint: Paint): Paint = Paint(paint).also {
        it.color = textColor
        it.textSize = paint.textSize * scale
        it.isAntiAlias = true
    }

    private fun tagWidth(tagPaint: Paint): Float =
        padding + iconWidth + iconPadding + tagPaint.measureText(text, 0, text.length)

    private fun tagHeight(tagPaint: Paint): Float {
        val metrics = tagPaint.fontMetrics
        return maxOf(metrics.descent - metrics.ascent, iconHeight.toFloat())
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        ceil(tagWidth(textPaint(paint))).toInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val tagPaint = textPaint(paint)
        val centerY = (top + bottom) / 2f
        val half = tagHeight(tagPaint) / 2
        background.setBounds(x.roundToInt(), (centerY - half).roundToInt(), (x + tagWidth(tagPaint)).roundToInt(), (centerY + half).roundToInt())
        background.draw(canvas)
        val metrics = tagPaint.fontMetrics
        val textX = x + padding / 2f + iconWidth + iconPadding
        canvas.drawText(this.text, 0, this.text.length, textX, centerY - (metrics.ascent + metrics.descent) / 2, tagPaint)
    }
}
