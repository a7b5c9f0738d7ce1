/*
 * Pads a line with a fixed gap that layout measures but never paints.
 */
package span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/** Replaces its text with [widthPx] pixels of empty space. */
class HorizontalSpaceSpan(private val widthPx: Int) : ReplacementSpan() {
    /**
     * Leaves fm alone, so the line keeps its height.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = widthPx

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {}
}
