/*
 * Draws a single price line at 13 sp, vertically centered and starting after the start padding.
 * When the measured text is at least as wide as the view, it is scaled down uniformly to the
 * view's width. The text width is measured in onMeasure, so each new priceText requests a layout
 * before the draw.
 */
package com.netease.buff.market.view.goodsList

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withScale
import androidx.core.graphics.withTranslation
import extensions.color
import utils.createPaint
import extensions.spToPx
import app.resources.ColorRes

class AutoResizePriceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val textColor = color(ColorRes.priceText)

    private val textPaint = createPaint(textColor).apply {
        flags = Paint.ANTI_ALIAS_FLAG
        textSize = resources.spToPx(13).toFloat()
    }

    private var textWidth = 0F

    private var textHeight = 0F

    private val fontMetrics = textPaint.fontMetrics

    var priceText: String = ""
        set(value) {
            field = value
            // onMeasure takes the text's width, so a new text asks for a measure pass.
            requestLayout()
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // For example, with a view 200 px wide and text 250 px wide, the scale is 0.8. The scaled
        // font box is then centered, with top × scale moving the baseline. Zero-width text takes
        // the unscaled path.
        if (textWidth >= width && textWidth != 0F) {
            val scale = width / textWidth
            val translateX = paddingStart.toFloat()
            val translateY = (height - textHeight * scale) / 2 - fontMetrics.top * scale
            canvas.withTranslation(translateX, translateY) {
                withScale(scale, scale, 0F, 0F) {
                    drawText(priceText, 0F, 0F, textPaint)
                }
            }
        } else {
            val x = paddingStart.toFloat()
            val y = (height - textHeight) / 2 - fontMetrics.top
            canvas.drawText(priceText, x, y, textPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // onDraw relies on the width and height stored here during the last measure pass.
        textWidth = textPaint.measureText(priceText)
        textHeight = fontMetrics.bottom - fontMetrics.top
    }

    companion object
}
