/*
 * Draws a label over a background drawable in place of the spanned characters. The reported width
 * is the label's measured width plus an end margin. The draw method stretches the drawable over
 * the label width and the full line height, then centres the label vertically.
 */
package app.text

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * Draws [text] in [textColor] at [textSize] pixels over [drawable] (tinted [drawableColor] unless
 * 0) in place of the characters it covers, followed by [marginEnd] pixels of space.
 */
class IconTextSpan(
    private val drawable: Drawable,
    private val text: String,
    private val textColor: Int,
    private val textSize: Int,
    private val marginEnd: Int,
    private val drawableColor: Int
) : ReplacementSpan() {

    /**
     * Copies the line's paint, so setting size and colour leaves the paint for the rest of the
     * text unchanged.
     */
    private fun textPaint(paint: Paint): Paint = Paint(paint).also {
        it.textSize = textSize.toFloat()
        it.color = textColor
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        textPaint(paint).measureText(this.text).toInt() + marginEnd

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val textPaint = textPaint(paint)
        val width = textPaint.measureText(this.text).toInt()
        if (drawableColor != 0) {
            drawable.setTint(drawableColor)
        }
        drawable.setBounds(x.toInt(), top, x.toInt() + width, bottom)
        drawable.draw(canvas)
        val metrics = textPaint.fontMetrics
        // Centres the ascent-to-descent height in top..bottom; ascent is negative, so subtracting
        // it moves down to the baseline.
        val baseline = top + (bottom - top - (metrics.descent - metrics.ascent)) / 2f - metrics.ascent
        canvas.drawText(this.text, x, baseline, textPaint)
    }
}
