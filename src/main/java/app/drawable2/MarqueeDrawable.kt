/*
 * Draws a single line of text that scrolls left in a loop, with background-colored gradient fades
 * at the edges, and stops after a set number of laps. The constructor measures the text once. Each
 * draw call derives a phase from a growing offset, paints one or two copies of the text, overlays
 * the fades, then advances the offset by speed and invalidates itself, so the animation runs only
 * while the host keeps drawing. Text that fits the bounds is drawn still.
 */
package app.drawable2

import app.util.PaintFactory
import extensions.getColorCompat
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.core.graphics.withRotation
import androidx.core.graphics.withTranslation
import app.resources.ColorRes
import app.resources.DimenRes

class MarqueeDrawable(
    val text: String,
    textSize: Float,
    textColor: Int,
    bgColor: Int,
    val fadeLength: Float,
    val spacing: Int,
    paddingTop: Int,
    paddingBottom: Int,
    initialOffset: Int,
    val laps: Int = 3,
    val centered: Boolean = false
) : Drawable() {
    private val textBounds = Rect()
    val textWidth: Int
    val textHeight: Int
    
    private val textPaint = PaintFactory.createPaint(this,textColor, true).apply {
        style = Paint.Style.FILL
        this.textSize = textSize
    }
    
    private val bgPaint = PaintFactory.createPaint(this,bgColor, true).apply {
        style = Paint.Style.FILL
    }
    
    /**
     * Runs from the opaque background color at x 0 to the same color with its alpha byte cleared
     * at fadeLength, so a rect drawn over the text edge blends it into the background.
     */
    private val fadeGradient = LinearGradient(
        0f,0f,
        fadeLength,0f,
        bgColor,bgColor and 0xffffff,
        Shader.TileMode.MIRROR
    )
    /**
     * Starts negative, so the remainder in draw is negative and the text first appears shifted
     * right: initialOffset 100 draws it at x 100, and it reaches x 0 after 100 px of scrolling.
     */
    private var offset: Float
    /**
     * Pixels moved per frame, scaled with text size: 42 px text moves 1.5 px on each draw.
     */
    private val speed = textSize / 42f * 3 / 2
    init {
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        textWidth = textBounds.width()
        // Intrinsic height adds the padding to the measured glyph height.
        textHeight = paddingTop + paddingBottom + textBounds.height()
        bgPaint.shader = fadeGradient
        offset = -initialOffset.toFloat()
    }

    override fun draw(canvas: Canvas) {
        // One lap is the text plus the gap before the next copy; e.g. width 200 and spacing 40
        // give phases 0 to 239 while scrolling.
        val phase = offset % (textWidth + spacing)
        val bounds = bounds
        val totalWidth = bounds.width()
        val totalHeight = bounds.height()
        val fullHeight = totalHeight.toFloat()
        val height = textBounds.height()
        
        // Static text when it fits, or once all laps are done and the text is back at its start
        if (totalWidth >= textWidth || (phase < speed && offset > textWidth * laps + spacing * (laps - 1))) {
            // The stop check passes on the first frame after the total distance is covered and the
            // phase has wrapped below one step: with width 200, spacing 40 and 3 laps the limit is
            // 680, and offset 720 gives phase 0. Centering applies only when the text fits.
            val centerOffset = if (centered && totalWidth >= textWidth)
                (totalWidth - textWidth) / 2 else 0

            // textBounds.top is negative above the baseline, so subtracting it centers the glyph
            // box vertically within the bounds.
            canvas.drawText(
                text,
                centerOffset.toFloat() - textBounds.left,
                ((totalHeight - height) / 2 - textBounds.top).toFloat(),
                textPaint
            )
            // Stopped text that overflows keeps only the right fade at its cut-off end; the return
            // below skips invalidateSelf, which ends the animation.
            if (totalWidth < textWidth) {
                // Moving to the bottom-right corner and turning 180 degrees maps the rect onto the
                // last fadeLength pixels and mirrors the gradient, so it is opaque at the right
                // edge.
                canvas.withTranslation(totalWidth.toFloat(), fullHeight) {
                    withRotation(180f, 0f, 0f) {
                        drawRect(0f, 0f, fadeLength, fullHeight, bgPaint)
                    }
                }
            }
            return
        }
        
        // Draw text with marquee effect
        canvas.drawText(text, -phase - textBounds.left, ((totalHeight - height) / 2 - textBounds.top).toFloat(), textPaint)

        // A second copy fills the view once the first copy's tail plus spacing no longer covers
        // the width.
        if (phase + totalWidth > textWidth + spacing) {
            canvas.drawText(text, -phase + textWidth + spacing - textBounds.left, ((totalHeight - height) / 2 - textBounds.top).toFloat(), textPaint)
        }
        
        if (fadeLength != 0f) {
            // The left fade is dropped during the final approach, so the text settles with an
            // unfaded start.
            if (offset < textWidth * laps + spacing * (laps - 1)) {
                canvas.drawRect(
                    0f,
                    0f,
                    fadeLength,
                    fullHeight,
                    bgPaint
                )
            }
            canvas.withTranslation(totalWidth.toFloat(), fullHeight) {
                withRotation(180f, 0f, 0f) {
                    drawRect(0f, 0f, fadeLength, fullHeight, bgPaint)
                }
            }
        }
        offset += speed
        invalidateSelf()
    }
    
    override fun setAlpha(alpha: Int) {}
    
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    
    override fun getIntrinsicHeight(): Int = textHeight

    companion object Companion {
        /**
         * Fills unset arguments from resources; spacing defaults to twice the fade length, and the
         * initial offset to five text sizes.
         */
        fun create(
            res: Resources,
            text: String,
            textSize: Float = res.getDimensionPixelSize(DimenRes.marqueeTextSize).toFloat(),
            textColor: Int = res.getColorCompat(ColorRes.marqueeText),
            bgColor: Int = res.getColorCompat(ColorRes.marqueeBackground),
            fadeLength: Float = res.getDimensionPixelOffset(DimenRes.marqueeFadeLength).toFloat(),
            spacing: Int = res.getDimensionPixelOffset(DimenRes.marqueeFadeLength) * 2,
            paddingTop: Int = 0,
            paddingBottom: Int = 0,
            initialOffset: Int = res.getDimensionPixelSize(DimenRes.marqueeTextSize) * 5,
            laps: Int = 3
        ): MarqueeDrawable {
            return MarqueeDrawable(
                text, textSize, textColor, bgColor,
                fadeLength, spacing,
                paddingTop, paddingBottom,
                initialOffset, laps)
        }
    }
}
