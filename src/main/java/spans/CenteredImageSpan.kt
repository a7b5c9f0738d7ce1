/*
 * Draws an image in place of a run of text, as an inline icon that takes its own width and sits
 * vertically centred between the line's top and bottom.
 */
package spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/** Draws [drawable] at [width] x [height] pixels, centred on the text line it replaces. */
class CenteredImageSpan(private val drawable: Drawable, private val width: Int, private val height: Int) : ReplacementSpan() {

    /**
     * Only the width is reported and fm is left untouched, so the line's height comes from the
     * surrounding text, not from the image.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = width

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        drawable.setBounds(0, 0, width, height)
        canvas.save()
        // Shifts the canvas to the span's slot; for top 0, bottom 40 and height 24 the image
        // starts at (40 - 0 - 24) / 2 = 8 and ends at 32.
        canvas.translate(x, top + (bottom - top - height) / 2f)
        drawable.draw(canvas)
        canvas.restore()
    }
}
