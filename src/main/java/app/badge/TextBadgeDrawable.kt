/*
 * Drawable that paints a rounded pill holding a tinted icon followed by one line of white text.
 * Size is measured from the text's bounds at construction, in setText, and again before
 * placeRightAligned sets the bounds. draw then lays out the icon and text from whatever bounds are
 * current. Alpha and color filter are forwarded to the background paint, the text paint and the
 * icon together.
 */
package app.badge

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import app.resources.ColorRes
import resources.DrawableIds
import utils.applyTint
import ext.colorInt
import util.dpToPx
import app.util.dpToPxFloat
import app.util.dpToPxInt
import extensions.drawableCompat
import extensions.spToPx
import kotlin.math.max

class TextBadgeDrawable(
    private val res: Resources,
    private val reviewTextSizeSp: Float = 8f
) : Drawable() {

    /**
     * Public and mutable, reported as the intrinsic size, and overwritten by every updateSize
     * call.
     */
    var width = 0
    var height = 0

    private val backgroundColor by lazy {
        res.colorInt(ColorRes.badgeBackground)
    }

    private val icon by lazy {
        res.drawableCompat(DrawableIds.badgeIcon).also {
            it.applyTint(res.colorInt(ColorRes.badgeIconTint))
        }
    }

    private val horizontalPadding by lazy {
        res.dpToPx(4)
    }

    private val verticalPadding by lazy {
        res.dpToPx(2)
    }

    private val iconMargin by lazy {
        res.dpToPx(1)
    }

    private val iconSize by lazy {
        res.dpToPxInt(7.8f)
    }

    private val cornerRadius by lazy {
        res.dpToPxFloat(8f)
    }

    /**
     * Starts empty, so the first measurement covers only padding, icon and icon margin.
     */
    private var text: String = ""

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = backgroundColor
    }

    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = res.spToPx(reviewTextSizeSp).toFloat()
    }

    private val textBounds = Rect()

    /**
     * Runs after the property initializers above, so textPaint already has its size when
     * updateSize measures.
     */
    init {
        updateSize()
    }

    /**
     * Width is both side paddings plus icon, gap and text width. Height is the taller of icon or
     * text plus both vertical paddings. getTextBounds gives tight glyph bounds, so empty text adds
     * 0.
     */
    fun updateSize() {
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        width = horizontalPadding * 2 + iconSize + iconMargin + textBounds.width()
        height = max(verticalPadding * 2 + iconSize, verticalPadding * 2 + textBounds.height())
    }

    /**
     * Re-measures first so the bounds match the current text. For example, with parent 300, width
     * 50 and right margin 10, left is 240 and right is 290; top is topMargin and bottom is
     * topMargin plus height.
     */
    fun placeRightAligned(parentViewWith: Int, topMargin: Int, rightMargin: Int) {
        updateSize()
        super.setBounds(parentViewWith - width - rightMargin, topMargin, parentViewWith - rightMargin, height + topMargin)
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        canvas.drawRoundRect(RectF(bounds), cornerRadius, cornerRadius, backgroundPaint)

        var currentX = bounds.left + horizontalPadding
        val currentY = bounds.top + verticalPadding

        // The icon sits at the padded top-left corner, offset by verticalPadding rather than
        // centered.
        icon.setBounds(currentX, currentY, currentX + iconSize, currentY + iconSize)
        icon.draw(canvas)

        // draw text
        val fontMetrics = textPaint.fontMetrics
        currentX += iconSize + iconMargin
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the font box is centered on the bounds.
        val baseline = bounds.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2
        canvas.drawText(text, currentX.toFloat(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        textPaint.alpha = alpha
        icon.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        icon.colorFilter = colorFilter
    }

    /**
     * Translucent because the rounded corners and alpha leave transparent pixels.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    /**
     * Only re-measures. The bounds stay as they were until placeRightAligned or setBounds runs
     * again.
     */
    fun setText(value: String) {
        this.text = value
        updateSize()
    }
}
