/*
 * Measures the text once with its paint and sizes itself to the text plus padding on each side,
 * setting those bounds at construction so it can be used without a later setBounds. draw stretches
 * the background over the current bounds and writes the text after the left padding.
 */
package app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A short [text] label drawn in [textColor] at [textSize] px over [background], padded by
 * [paddingHorizontal] / [paddingVertical] px; its size follows the text, so it fits inline in text.
 */
class RoundTextDrawable(
    private val background: Drawable,
    private val text: String,
    textColor: Int,
    textSize: Int,
    private val paddingHorizontal: Int,
    private val paddingVertical: Int
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        this.textSize = textSize.toFloat()
    }

    private val textWidth = paint.measureText(text).toInt()
    /**
     * Spans the font's ascent to descent, not this text's glyphs, so labels of equal size share
     * one height.
     */
    private val textHeight = (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt()

    init {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    override fun getIntrinsicWidth(): Int = textWidth + 2 * paddingHorizontal

    override fun getIntrinsicHeight(): Int = textHeight + 2 * paddingVertical

    override fun draw(canvas: Canvas) {
        background.bounds = bounds
        background.draw(canvas)
        // Ascent is negative, so subtracting it puts the baseline below the top padding; top 0,
        // padding 4, ascent -20 gives 24.
        val baseline = bounds.top + paddingVertical - paint.fontMetrics.ascent
        canvas.drawText(text, (bounds.left + paddingHorizontal).toFloat(), baseline, paint)
    }

    /**
     * Applied to both paint and background so the whole label fades together.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        background.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        background.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
