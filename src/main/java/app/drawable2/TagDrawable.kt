/*
 * Draws a short text label inside an optional filled or outlined box with padding and rounded
 * corners. setText measures the text into a size that boxWidth and boxHeight read. draw then lays
 * out the box either from the drawable's own bounds or next to an anchor TextView's text, paints
 * the background and outline, and hands the box to the renderer for the text. Intrinsic size is
 * reported only in the first mode.
 */
package app.drawable2

import app.text.TextRenderer
import app.util.PaintFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.widget.TextView
import kotlin.math.max

open class TagDrawable(
    textSize: Int,
    textColor: Int,
    val bgColor: Int = Color.TRANSPARENT,
    val bgStyle: Paint.Style = Paint.Style.FILL,
    val bgStrokeWidth: Float = 0f,
    val horizontalPadding: Int = 0,
    val verticalPadding: Int = 0,
    val cornerRadius: Float = 0f,
    val useIntrinsicSize: Boolean = false,
    private val bgStokeColor: Int = Color.TRANSPARENT,
    private val showBgStoke: Boolean = false,
) : Drawable() {

    private var text: String = ""

    /**
     * Lazy, so it is built on first draw after strokeEnabled, which is declared below, has been
     * set; the stroke width applies only to stroking styles.
     */
    private val bgPaint: Paint by lazy {
        PaintFactory.createPaint(this,bgColor).apply {
            style = bgStyle
            if (strokeEnabled) strokeWidth = bgStrokeWidth
        }
    }
    /**
     * The outline is drawn over the background when showBgStoke is set.
     */
    private val strokePaint: Paint by lazy {
        PaintFactory.createPaint(this,bgStokeColor).apply {
            style = Paint.Style.STROKE
            if (strokeEnabled) strokeWidth = bgStrokeWidth
        }
    }
    private val strokeEnabled: Boolean =
        bgStyle == Paint.Style.STROKE || bgStyle == Paint.Style.FILL_AND_STROKE
    
    private val textPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.bgColor = Color.TRANSPARENT
            style = Paint.Style.FILL
            color = textColor
            this.textSize = textSize.toFloat()
        }
    }
    private val textLayout: TextRenderer by lazy {
        TextRenderer(text, textPaint)
    }
    
    /**
     * Measured text width in x and height in y, filled by setText.
     */
    private val textSize = Point()
    val boxHeight: Int get() = textSize.y + (verticalPadding shl 1)
    /**
     * Width never falls below five sixths of the height, so a one-character tag stays near square:
     * height 24 gives at least 20.
     */
    val boxWidth: Int get() = max(boxHeight * 5 / 6, textSize.x + (horizontalPadding shl 1))
    
    @JvmField
    var leftOffset = 0

    /**
     * Layout box for the current draw, kept apart from the drawable's own bounds.
     */
    private val bounds = Rect()
    @JvmField
    var anchorView: TextView? = null

    private val roundRect = RectF()
    private val textBoundsTmp = Rect()

    init {
        // Measures the empty text so boxWidth and boxHeight start from a defined size.
        setText("")
    }

    fun setText(text: String) {
        textLayout.setText(text)
        this.text = text
        textLayout.measure(textSize)
        invalidateSelf()
        // The anchor view is invalidated as well, so it redraws with the new tag.
        anchorView?.invalidate()
    }

    override fun draw(canvas: Canvas) {
        // Blank text draws nothing, box included.
        if (text.isBlank()) return

        if (useIntrinsicSize) {
            copyBounds(bounds)
        } else {
            // Without an anchor there is nothing to place the tag against, so nothing is drawn.
            val tv = anchorView ?: return
            val txt = tv.text.toString()
            tv.paint.getTextBounds(txt, 0, txt.length, textBoundsTmp)
            // The left edge sits where the anchor's centered text ends, measured from the view's
            // right edge: width 300 and text 100 give 200 - 300 = -100, plus leftOffset. The box
            // is centered vertically on y 0.
            bounds.left = (tv.width + textBoundsTmp.width()) / 2 - tv.width + leftOffset
            bounds.top = -boxHeight / 2
            bounds.right = bounds.left + boxWidth
            bounds.bottom = bounds.top + boxHeight
        }

        // The mask keeps only the alpha byte, so a fully transparent background color skips both
        // fill and outline.
        if ((bgColor and (-0x1000000)) != 0) {
            roundRect.set(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat()
            )
            if(strokeEnabled){
                // Insetting by half the stroke keeps the stroke inside the box; only the rounded
                // branch uses this rect.
                val s = bgStrokeWidth / 2
                roundRect.left += s
                roundRect.right -= s
                roundRect.top += s
                roundRect.bottom -= s
            }
            if (cornerRadius == 0f) {
                canvas.drawRect(
                    bounds.left.toFloat(),
                    bounds.top.toFloat(),
                    bounds.right.toFloat(),
                    bounds.bottom.toFloat(),
                    bgPaint
                )
                if(showBgStoke){
                    canvas.drawRect(
                        bounds.left.toFloat(),
                        bounds.top.toFloat(),
                        bounds.right.toFloat(),
                        bounds.bottom.toFloat(),
                        strokePaint
                    )
                }
            } else {
                canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, bgPaint)
                if(showBgStoke){
                    canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, strokePaint)
                }
            }
        }
        // The text is drawn whether or not a background was.
        textLayout.draw(
            canvas,
            bounds.left, bounds.top,
            bounds.right, bounds.bottom
        )
    }

    override fun getMinimumHeight(): Int = 0

    override fun getIntrinsicHeight(): Int = if (useIntrinsicSize) boxHeight else -1

    override fun getMinimumWidth(): Int = 0

    override fun getIntrinsicWidth(): Int = if (useIntrinsicSize) boxWidth else -1

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
