package drawables

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.ceil

/**
 * A short text (the name tag label) on a rounded background. The intrinsic size follows the
 * text set with [setText] plus the paddings.
 */
class NameTagDrawable(
    textSize: Int,
    backgroundColor: Int,
    textColor: Int,
    style: Paint.Style,
    private val paddingHorizontal: Int,
    private val paddingVertical: Int,
    private val cornerRadius: Float,
    antiAlias: Boolean
) : Drawable() {

    private val backgroundPaint = Paint().apply {
        isAntiAlias = antiAlias
        color = backgroundColor
        this.style = style
    }

    private val textPaint = Paint().apply {
        isAntiAlias = antiAlias
        color = textColor
        this.textSize = textSize.toFloat()
    }

    private var text: String = ""

    private val rect = RectF()

    fun setText(text: String) {
        this.text = text
        invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int = ceil(textPaint.measureText(text)).toInt() + paddingHorizontal * 2

    override fun getIntrinsicHeight(): Int {
        val metrics = textPaint.fontMetrics
        return ceil(metrics.descent - metrics.ascent).toInt() + paddingVertical * 2
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        rect.set(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat())
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint)
        val metrics = textPaint.fontMetrics
        val baseline = rect.centerY() - (metrics.ascent + metrics.descent) / 2
        canvas.drawText(text, rect.left + paddingHorizontal, baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
