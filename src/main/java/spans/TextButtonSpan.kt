package spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * Draws [text] as a button in the line: [background] behind it, [paddingHorizontal] and
 * [paddingVertical] pixels around the text, in [textColor] at [textSize] pixels. The span is as wide
 * as the button; the line grows to hold its height.
 */
class TextButtonSpan(
    private val background: Drawable,
    private val text: String,
    private val textColor: Int,
    private val textSize: Int,
    private val paddingHorizontal: Int,
    private val paddingVertical: Int
) : ReplacementSpan() {

    private fun textPaintOf(paint: Paint): Paint = Paint(paint).also {
        it.textSize = textSize.toFloat()
        it.color = textColor
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val textPaint = textPaintOf(paint)
        if (fm != null) {
            val metrics = textPaint.fontMetricsInt
            fm.ascent = metrics.ascent - paddingVertical
            fm.top = fm.ascent
            fm.descent = metrics.descent + paddingVertical
            fm.bottom = fm.descent
        }
        return (textPaint.measureText(this.text) + paddingHorizontal * 2).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val textPaint = textPaintOf(paint)
        val metrics = textPaint.fontMetricsInt
        val width = (textPaint.measureText(this.text) + paddingHorizontal * 2).toInt()
        background.setBounds(x.toInt(), y + metrics.ascent - paddingVertical, x.toInt() + width, y + metrics.descent + paddingVertical)
        background.draw(canvas)
        canvas.drawText(this.text, x + paddingHorizontal, y.toFloat(), textPaint)
    }
}
