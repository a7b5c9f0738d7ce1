package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * A small block of [drawable], [width] by [height] pixels, in place of the text it spans, centred
 * on the line: the colour key of a chart legend.
 */
class ColorBlockSpan(private val drawable: Drawable, private val width: Int, private val height: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = width

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val blockTop = (top + bottom - height) / 2
        drawable.setBounds(x.toInt(), blockTop, x.toInt() + width, blockTop + height)
        drawable.draw(canvas)
    }
}
