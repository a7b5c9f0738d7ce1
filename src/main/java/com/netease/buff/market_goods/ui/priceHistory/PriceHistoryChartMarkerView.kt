/*
 * Turns a highlighted point of a price-history line chart into a floating legend and a pair of
 * dots. refreshContent runs first for each highlight: it records the highlight's y for the entry's
 * series, rebuilds the price/count/time text only when the x value changes, then places the view
 * beside the touch point and shows it. draw paints a two-layer dot at the given position and picks
 * the primary colours only when posY equals the stored source-0 y. Both offset methods return one
 * zero point, so the chart draws the dots exactly on the data points.
 */
package com.netease.buff.market_goods.ui.priceHistory

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import app.resources.secondary.ResourceIdsH
import app.resources.secondary.ResourceIdsN
import ui.dialog.HighlightTextFormatter
import app.pricehistory.PriceHistoryChartPointInfo
import span.ColorBlockSpan
import extensions.appendSpanned
import utils.createPaint
import util.dpToPx
import util.dpToPxF
import extensions.formatPrice
import util.getColor
import util.getString

class PriceHistoryChartMarkerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), IMarker {

    companion object {}

    /**
     * Alias for this, used when setting the text and measuring inside the builder lambda.
     */
    private val self = this

    /**
     * Never changed after construction; both offset getters return this same instance.
     */
    private val offset = MPPointF(0f, 0f)

    /**
     * drawY of the latest source-0 highlight; draw compares posY against it exactly to choose the
     * colour pair.
     */
    private var highlightedY: Float? = null
    private var secondaryDrawY: Float? = null
    /**
     * x of the entry whose text was last built; a later entry with the same x skips the rebuild.
     */
    private var lastX: Float? = null

    init {
        // Stays hidden until refreshContent gets a non-null entry and highlight.
        visibility = View.GONE
    }

    private val primaryColor = getColor(ResourceIdsH.priceLine)
    private val secondaryColor = getColor(ResourceIdsH.countLine)
    private val primaryDrawable = ColorDrawable(primaryColor)
    private val secondaryDrawable = ColorDrawable(secondaryColor)
    private val paint = createPaint(primaryColor).apply {
        flags = Paint.ANTI_ALIAS_FLAG
    }
    /**
     * The inner dot has a 2dp radius and sits inside a 4dp translucent ring.
     */
    private val innerRadius = resources.dpToPxF(2f)
    private val outerRadius = resources.dpToPxF(4f)

    override fun draw(canvas: Canvas?, posX: Float, posY: Float) {
        if (canvas == null) {
            // Can't draw indicators on a null canvas.
            return
        }

        // Translucent outer ring first, then the solid inner dot on top of it.
        if (posY == highlightedY) {
            // Masking with 0x7fffffff clears the top alpha bit, so an opaque colour becomes about
            // half transparent: 0xFF3366CC becomes 0x7F3366CC.
            paint.color = 0x7fffffff and primaryColor
            canvas.drawCircle(posX, posY, outerRadius, paint)
            paint.color = primaryColor
            canvas.drawCircle(posX, posY, innerRadius, paint)
        } else {
            paint.color = 0x7fffffff and secondaryColor
            canvas.drawCircle(posX, posY, outerRadius, paint)
            paint.color = secondaryColor
            canvas.drawCircle(posX, posY, innerRadius, paint)
        }
    }

    override fun getOffset(): MPPointF {
        return offset
    }

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        return offset
    }

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        if (e != null && highlight != null) {
            // The entry's data must be a PriceHistoryChartPointInfo, or this cast throws; a source
            // other than 0 or 1 stores no y.
            val info = e.data as PriceHistoryChartPointInfo
            when (info.source) {
                0 -> highlightedY = highlight.drawY
                1 -> secondaryDrawY = highlight.drawY
            }
            // Each series' y is saved before this check, so two highlights at the same x still
            // update both y values but build the text only once.
            if (e.x == lastX) {
                return
            }
            lastX = e.x

            val pointData = info.xInfo
            // Each colour block is a 6dp square that matches its line's colour.
            val colorSize = resources.dpToPx(6)

            // When both values are present the text is "■ legend ¥ 12.00", a blank line, "■ count
            // 5", a blank line, then the time; a missing value drops its line and its following
            // blank line, and with neither value only the time remains.
            this.self.text = SpannableStringBuilder().apply {
                var hasPrevious = false
                if (pointData.price != null) {
                    appendSpanned("-", ColorBlockSpan(primaryDrawable, colorSize, colorSize))
                    appendSpanned(" ")
                    appendSpanned(pointData.priceLegend)
                    appendSpanned(" ")
                    // A six-per-em space separates the currency symbol from the formatted price.
                    appendSpanned("${pointData.currencySymbol}\u2006${formatPrice(pointData.price)}", ForegroundColorSpan(getColor(ResourceIdsH.markerValueText)))
                    appendSpanned("\n")
                    hasPrevious = true
                }
                if (pointData.count != null) {
                    if (hasPrevious) {
                        appendSpanned("\n")
                    }
                    appendSpanned("-", ColorBlockSpan(secondaryDrawable, colorSize, colorSize))
                    appendSpanned(" ")
                    appendSpanned(getString(ResourceIdsN.countLabel))
                    appendSpanned(" ")
                    appendSpanned(pointData.count.toString(), ForegroundColorSpan(getColor(ResourceIdsH.markerValueText)))
                    appendSpanned("\n")
                    hasPrevious = true
                }
                if (hasPrevious) {
                    appendSpanned("\n")
                }
                appendSpanned(HighlightTextFormatter.formatTime(pointData.tsMillis, false, true, false))
            }

            // Past the middle of the parent, the view is measured unconstrained and shifted left
            // by its width so that it ends at the point: a 1000px parent, drawX 700 and width 200
            // give translationX 500. The parent must be a View, or the cast throws.
            val drawX = if (highlight.drawX > (parent as View).width / 2) {
                self.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                highlight.drawX - self.measuredWidth
            } else {
                highlight.drawX
            }
            translationX = drawX
            visibility = View.VISIBLE
        }
    }
}
