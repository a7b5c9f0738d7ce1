package app.text

import android.graphics.Canvas
import android.graphics.Point
import android.text.TextPaint

/**
 * Draws one line of [text] with [paint]: [measure] gives its size, [draw] centres it in a box.
 */
class TextRenderer(private var text: String, private val paint: TextPaint) {

    /** Draws [text] from now on. */
    fun setText(text: String) {
        this.text = text
    }

    /** Puts the width of the text into [out].x and the height of its line into [out].y. */
    fun measure(out: Point) {
        val metrics = paint.fontMetricsInt
        out.set(paint.measureText(text).toInt(), metrics.descent - metrics.ascent)
    }

    /** Draws the text centred in the box [left], [top], [right], [bottom]. */
    fun draw(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int) {
        val metrics = paint.fontMetrics
        val x = (left + right - paint.measureText(text)) / 2f
        val baseline = (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f
        canvas.drawText(text, x, baseline, paint)
    }
}
