/*
 * Layout calls getSize, which returns the tag's width and grows the line's metrics when the padded
 * tag is taller; draw then centres the background and text between top and bottom.
 */
package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * A small tag in a line of text: [text] in [textColor] at [textSize] pixels on [background],
 * padded by [paddingH] left and right and [paddingV] above and below, and centred on the line.
 */
class TagSpan(
    private val background: Drawable,
    private val text: CharSequence,
    private val textColor: Int,
    private val textSize: Int,
    private val paddingH: Int,
    private val paddingV: Int
) : ReplacementSpan() {

    /**
     * Works on a copy, so the line's own paint keeps its colour and size.
     */
    private fun textPaint(paint: Paint): Paint = Paint(paint).also {
        it.color = textColor
        it.textSize = textSize.toFloat()
        it.isAntiAlias = true
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val tagPaint = textPaint(paint)
        if (fm != null) {
            // The line keeps its own height unless the tag is taller.
            val own = paint.fontMetricsInt
            val tag = tagPaint.fontMetricsInt
            val tagHeight = tag.descent - tag.ascent + 2 * paddingV
            val lineHeight = own.descent - own.ascent
            // E.g. 30 px tag text with paddingV 4 makes a 38 px tag; on a 30 px line extra is 4,
            // added above and below, and a shorter tag clamps extra to 0.
            val extra = ((tagHeight - lineHeight) / 2).coerceAtLeast(0)
            fm.ascent = own.ascent - extra
            fm.top = own.top - extra
            fm.descent = own.descent + extra
            fm.bottom = own.bottom + extra
        }
        // Rounds the text width up to whole pixels so the background never clips the text.
        return ceil(tagPaint.measureText(this.text, 0, this.text.length)).toInt() + 2 * paddingH
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val tagPaint = textPaint(paint)
        val metrics = tagPaint.fontMetrics
        val textHeight = metrics.descent - metrics.ascent
        val width = tagPaint.measureText(this.text, 0, this.text.length) + 2 * paddingH
        val centerY = (top + bottom) / 2f
        // The background spans the text height plus paddingV on each side, centred on the line's
        // middle rather than its baseline.
        val tagTop = centerY - textHeight / 2 - paddingV
        val tagBottom = centerY + textHeight / 2 + paddingV
        background.setBounds(x.roundToInt(), tagTop.roundToInt(), (x + width).roundToInt(), tagBottom.roundToInt())
        background.draw(canvas)
        // Taking half of ascent plus descent from centerY puts the glyphs' middle on the line's
        // centre.
        canvas.drawText(this.text, 0, this.text.length, x + paddingH, centerY - (metrics.ascent + metrics.descent) / 2, tagPaint)
    }
}
