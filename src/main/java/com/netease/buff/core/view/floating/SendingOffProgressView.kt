/*
 * Draws a progress ring over an image. Progress, maximum, stroke width and stroke color are read
 * from styled attributes at construction. Each draw maps progress onto an arc of up to 315
 * degrees, and the color setter redraws with the new color.
 */
package com.netease.buff.core.view.floating

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min
import app.resources.StyleableAttrs

class SendingOffProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Created lazily on the first draw, so it picks up the stroke width already read from
     * attributes in init.
     */
    private val borderPaint by lazy {
        Paint().apply {
            strokeWidth = this@SendingOffProgressView.strokeWidth.toFloat()
            style = Paint.Style.FILL
            style = Paint.Style.STROKE
        }
    }
    private var strokeWidth: Int = 5
    private var strokeColor: Int = Color.WHITE
    private var maxProgress: Int = 100
    private var progress: Int = 0
    private val rectF = RectF()

    init {
        context.theme.obtainStyledAttributes(attrs, StyleableAttrs.SendingOffProgressView, defStyleAttr, 0).apply {
            try {
                progress = getColor(StyleableAttrs.SendingOffProgressView_progress, 0)
                maxProgress = getInteger(StyleableAttrs.SendingOffProgressView_maxProgress, 100)
                strokeWidth = getDimensionPixelSize(StyleableAttrs.SendingOffProgressView_strokeWidth, 5)
                strokeColor = getColor(StyleableAttrs.SendingOffProgressView_strokeColor, Color.WHITE)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val borderPaint = borderPaint
        borderPaint.color = strokeColor

        // 边框线滑动的总角度
        val sweep = progress * 315f / maxProgress
        // Inset by half the stroke, using integer division, because the stroke is centred on the
        // oval's edge; a 100px view with a 5px stroke gets bounds from 2 to 98.
        rectF.set(
            0f + strokeWidth / 2,
            0f + strokeWidth / 2,
            (width - (strokeWidth / 2)).toFloat(),
            (height - (strokeWidth / 2)).toFloat()
        )
        // Starts 67 degrees clockwise from the right-hand side, and caps the sweep, so progress
        // above the maximum (150 of 100 gives 472.5) still draws only 315 degrees.
        canvas.drawArc(rectF, 67f, min(sweep, 315f), false, borderPaint)
    }

    fun setStrokeColor(@ColorInt newValue: Int) {
        strokeColor = newValue
        invalidate()
    }

    companion object
}
