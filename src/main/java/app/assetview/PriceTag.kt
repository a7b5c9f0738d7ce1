/*
 * Draws a small price badge: a black rectangle flush with the right edge, an optional tinted icon
 * on its left and right-aligned text. setText caches the text width and setIconVisible toggles the
 * icon. layout(width) fixes the bounds and the icon rectangle from those values, so both must come
 * before layout, and layout must come before draw. Assigning textColor recolours both the text
 * paint and the icon.
 */
package app.assetview

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import com.netease.buff.R
import app.util.dpToPxFloat as dpToPx
import app.util.dpToPxInt
import extensions.getColorCompat
import extensions.getDrawableCompat
import app.util.roundDown
import app.util.roundUp

internal class PriceTag(private val resources: Resources) {

    private val icon by lazy { resources.getDrawableCompat(R.drawable.asset_view_price_tag_icon) }

    val iconWidth = resources.dpToPx(8f)

    val iconSpacing = resources.dpToPx(2f)

    private val horizontalPadding = resources.dpToPxInt(3)

    private val verticalPadding = resources.dpToPxInt(2)

    val backgroundPaint by lazy {
        Paint().apply { color = resources.getColorCompat(R.color.black) }
    }

    val textPaint by lazy {
        Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            color = textColor
            textSize = resources.dpToPx(9f)
        }
    }

    val bounds by lazy { RectF() }

    private var iconVisible = true

    /**
     * The initial colour reaches textPaint when the lazy paint is created. The icon is tinted only
     * after an assignment.
     */
    var textColor = resources.getColorCompat(R.color.assetView_subName)
        set(value) {
            textPaint.color = value
            icon.mutate().colorFilter = PorterDuffColorFilter(value, PorterDuff.Mode.SRC_IN)
            field = value
        }

    private var text = ""

    fun draw(canvas: Canvas) = canvas.run {
        drawRect(bounds, backgroundPaint)
        if (iconVisible) icon.draw(this)
        // The x position right-aligns the text using the width cached by setText. Since the font's
        // top is negative, subtracting it places the text's top at the vertical padding.
        drawText(text, bounds.right - horizontalPadding - textWidth, verticalPadding - textPaint.fontMetrics.top.roundDown(), textPaint)
    }

    val iconWidthEffective
        get() = if (iconVisible) iconWidth else 0f
    val iconSpacingEffective
        get() = if (iconVisible) iconSpacing else 0f

    fun layout(width: Int) {
        val w = measureWidth(text)
        val h = contentHeight
        bounds.set(width - w, 0f, width.toFloat(), h)
        // The icon is a square of the effective width, centred vertically and shifted down by
        // 0.5dp. It has zero size when hidden.
        icon.setBounds((bounds.left + horizontalPadding).toInt(), (resources.dpToPx(0.5f) + (bounds.bottom - bounds.top - iconWidthEffective) / 2f).toInt(),
                (bounds.left + horizontalPadding + iconWidthEffective).toInt(), (resources.dpToPx(0.5f) + (bounds.bottom - bounds.top + iconWidthEffective) / 2f).toInt())
    }

    val contentHeight: Float
        get() {
            // Font metrics are rounded outward, so the height always covers the full glyph extent
            // plus padding on both sides.
            return verticalPadding * 2 + textPaint.fontMetrics.bottom.roundUp() - textPaint.fontMetrics.top.roundDown()
        }

    fun measureWidth(text: String): Float  {
        return horizontalPadding * 2 + iconWidthEffective + iconSpacingEffective + textPaint.measureText(text)
    }


    private var textWidth = 0f

    fun setText(value: String) {
        text = value
        textWidth = textPaint.measureText(value)
    }

    fun setIconVisible(value: Boolean) {
        // The icon stops drawing immediately, but the bounds stay stale until the next layout.
        iconVisible = value
    }
}
