package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * One style tag of a buy order: [text] in [textColor] at [textSize] pixels on [drawable] (drawn
 * [borderWidth] pixels inside the tag's outline), padded by [padding] left and right, with
 * [margin] after it. Tags of one row share [specificTagHeight] (see [measure]) so they line up.
 */
class SpecificTagSpan(
    private val drawable: Drawable,
    private val text: CharSequence,
    private val textColor: Int,
    private val textSize: Int,
    private val padding: Int,
    private val margin: Int,
    private val specificTagHeight: Int?,
    private val borderWidth: Int
) : ReplacementSpan() {

    companion object {
        /** The height of a tag whose text is drawn with [paint], [margin] above and below. */
        fun measure(paint: Paint, margin: Int): Int {
            val metrics = paint.fontMetricsInt
            return metrics.descent - metrics.ascent + 2 * margin
        }
    }

    private fun textPaint(paint: Paint): Paint = Paint(paint).also {
        it.color = textColor
        it.textSize = textSize.toFloat()
        it.isAntiAlias = true
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val tagPaint = textPaint(paint)
        if (fm != null) {
            // The line grows to the tag's height when the tag is taller than the text.
            val own = paint.fontMetricsInt
            val height = specificTagHeight ?: measure(tagPaint, margin)
            val extra = ((height - (own.descent - own.ascent)) / 2).coerceAtLeast(0)
            fm.ascent = own.ascent - extra
            fm.top = own.top - extra
            fm.descent = own.descent + extra
            fm.bottom = own.bottom + extra
        }
        return ceil(tagPaint.measureText(this.text, 0, this.text.length)).toInt() + 2 * padding + margin
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val tagPaint = textPaint(paint)
        val metrics = tagPaint.fontMetrics
        val width = tagPaint.measureText(this.text, 0, this.text.length) + 2 * padding
        val height = (specificTagHeight ?: measure(tagPaint, margin)) - 2 * margin
        val centerY = (top + bottom) / 2f
        drawable.alpha = 0x26
        drawable.setBounds(
            (x + borderWidth).roundToInt(), (centerY - height / 2f + borderWidth).roundToInt(),
            (x + width - borderWidth).roundToInt(), (centerY + height / 2f - borderWidth).roundToInt()
        )
        drawable.draw(canvas)
        canvas.drawText(this.text, 0, this.text.length, x + padding, centerY - (metrics.ascent + metrics.descent) / 2, tagPaint)
    }
}
