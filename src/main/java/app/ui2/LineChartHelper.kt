/*
 * Sets up MPAndroidChart line charts with up to two series, each on its own Y axis, and thins long
 * time series before they are plotted. setupChart installs the data and styles the X axis. For
 * each series it then styles the data set and its axis, or hides that axis, and finally sets
 * touch, marker and legend options and redraws. The axis stylers share the axis line and grid
 * colours, and pass optional ranges through expandRange to pad and clamp them.
 */
package app.ui2

import android.content.res.Resources
import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import appcontext.AppContextHolder
import app.ranges.Range
import app.ranges.Ranges
import app.ranges.lower
import app.ranges.upper
import app.resources.ColorRes
import resources.DrawableIds
import util.DimensionUtils
import app.utils.Statistics
import extensions.getColorCompat
import util.lazyValue
import extensions.resolveColor
import chart.CustomYAxisRenderer
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.renderer.YAxisRenderer
import kotlin.math.max
import kotlin.math.min

object LineChartHelper {
    /**
     * A null data set hides its axis, and that axis's formatter, range and granularity arguments
     * are then ignored. The right margin ratio defaults to the left one.
     */
    fun setupChart(
        chart: LineChart,
        res: Resources,
        dataSetForLeftAxis: LineDataSet?,
        dataSetForLeftAxisValueFormatter: IValueFormatter,
        dataSetForRightAxis: LineDataSet? = null,
        dataSetRightValueFormatter: IValueFormatter? = null,
        xRange: Range<Float>? = null,
        xLabelCount: Int? = null,
        xAxisFormatter: IAxisValueFormatter,
        xAxisGranularity: Float? = null,
        xAxisTextSize: Float = 10f,
        xAxisDrawGridLines: Boolean = true,
        leftAxisRange: Range<Float>? = null,
        leftAxisStrictBounds: Range<Float>? = null,
        leftAxisMarginRatio: Float = 0.17f,
        leftAxisFormatter: IAxisValueFormatter?,
        leftAxisGranularity: Float? = null,
        leftAxisRenderer: YAxisRenderer? = null,
        rightAxisGranularity: Float? = null,
        rightAxisRange: Range<Float>? = null,
        rightAxisStrictBounds: Range<Float>? = null,
        rightAxisMarginRatio: Float = leftAxisMarginRatio,
        marker: IMarker? = null
    ) {
        // listOfNotNull drops absent series, so the LineData holds zero, one or two sets, with the
        // right series first when both are given.
        val dataSetsSeq = listOfNotNull(dataSetForRightAxis, dataSetForLeftAxis)
        chart.data = LineData(*dataSetsSeq.toTypedArray())

        styleXAxis(chart, xAxisFormatter, res, xAxisTextSize, xRange, xLabelCount, xAxisGranularity, xAxisDrawGridLines)

        if (dataSetForLeftAxis != null) {
            styleDataSet(res, dataSetForLeftAxis, ColorRes.seriesLeft, dataSetForLeftAxisValueFormatter, YAxis.AxisDependency.LEFT, 0f)
            styleLeftAxis(res, chart, leftAxisFormatter, leftAxisRenderer, leftAxisRange, leftAxisMarginRatio, leftAxisStrictBounds, leftAxisGranularity)
        } else {
            // Without a left series the axis is hidden rather than left in its default state.
            chart.axisLeft.isEnabled = false
        }

        if (dataSetForRightAxis != null) {
            styleDataSet(res, dataSetForRightAxis, ColorRes.seriesRight, dataSetRightValueFormatter, YAxis.AxisDependency.RIGHT, 0f)
            styleRightAxis(res, chart, rightAxisGranularity, rightAxisRange, rightAxisMarginRatio, rightAxisStrictBounds)
        } else {
            chart.axisRight.isEnabled = false
        }

        chart.description = Description().apply {
            text = ""
        }
        chart.setTouchEnabled(true)
        chart.isDragEnabled = true
        chart.setDoubleTapToZoomEnabled(false)
        marker?.let {
            chart.marker = it
            chart.setDrawMarkers(true)
        }
        chart.legend.isEnabled = false

        // Asks the parent views not to intercept touch events, so drags reach the chart instead of
        // a scrolling container.
        chart.requestDisallowInterceptTouchEvent(true)

        chart.invalidate()
    }

    /**
     * Circles and value labels are shown only when the set has at most one entry, where no line is
     * visible; labels also need a non-null formatter. A fillAlpha of 0 turns the area fill off.
     */
    fun styleDataSet(res: Resources, dataSet: LineDataSet, colorResId: Int, valueFormatter: IValueFormatter?, axis: YAxis.AxisDependency, fillAlpha: Float) {
        val isSinglePoint = dataSet.entryCount <= 1
        val color = res.getColorCompat(colorResId)
        dataSet.color = color
        dataSet.axisDependency = axis
        dataSet.valueTextSize = 10.0f
        dataSet.setCircleColors(listOf(color))
        dataSet.setDrawCircles(isSinglePoint)
        dataSet.valueTextColor = color
        if (valueFormatter != null) {
            dataSet.setDrawValues(isSinglePoint)
            dataSet.valueFormatter = valueFormatter
        } else {
            dataSet.setDrawValues(false)
        }
        dataSet.lineWidth = 1.5f
        // Touch highlights a point with a thin vertical line only, in the highlight colour.
        dataSet.isHighlightEnabled = true
        dataSet.setDrawHighlightIndicators(true)
        dataSet.setDrawVerticalHighlightIndicator(true)
        dataSet.setDrawHorizontalHighlightIndicator(false)
        dataSet.highLightColor = res.getColorCompat(ColorRes.highlight)
        dataSet.highlightLineWidth = 0.5f
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        if (fillAlpha == 0f) {
            dataSet.setDrawFilled(false)
        } else {
            // mutate() gives this set its own drawable state, so tint and alpha do not spread to
            // other users of the resource. A fillAlpha of 0.3 gives (255 * 0.3).toInt() = 76. The
            // !! throws if the drawable cannot be loaded.
            dataSet.fillDrawable = ResourcesCompat.getDrawable(res, DrawableIds.chartFill, null)!!.mutate().also {
                it.setTint(color)
                it.alpha = (255f * fillAlpha).toInt()
            }
            dataSet.setDrawFilled(true)
        }
    }

    /**
     * Both colours come from the held application context, not the Resources argument, and grid
     * lines use the same colour resource as axis lines.
     */
    private val axisLineColorRes = lazyValue { AppContextHolder.get().resolveColor(ColorRes.axisLine) }
    val axisLineColor get() = axisLineColorRes.value
    private val gridColorRes = lazyValue { AppContextHolder.get().resolveColor(ColorRes.axisLine) }
    val gridColor get() = gridColorRes.value

    /**
     * Uses the given renderer, or else a CustomYAxisRenderer built on the chart's view port and
     * left transformer. Min and max are fixed only when a range is given; otherwise the chart
     * scales itself.
     */
    fun styleLeftAxis(
        res: Resources,
        chart: LineChart,
        leftAxisFormatter: IAxisValueFormatter?,
        leftAxisRenderer: YAxisRenderer?,
        leftAxisRange: Range<Float>?,
        leftAxisMarginRatio: Float,
        leftAxisStrictBounds: Range<Float>?,
        leftAxisGranularity: Float?
    ) {
        val axis = chart.axisLeft
        axis.isEnabled = true
        axis.valueFormatter = leftAxisFormatter
        axis.textSize = 10f
        axis.axisLineWidth = 0.5f
        axis.axisLineColor = axisLineColor
        axis.textColor = res.getColorCompat(ColorRes.axisText)
        axis.gridColor = gridColor
        if (leftAxisRenderer != null) {
            chart.setRendererLeftYAxis(leftAxisRenderer)
        } else {
            chart.setRendererLeftYAxis(CustomYAxisRenderer(chart.viewPortHandler, axis, chart.getTransformer(YAxis.AxisDependency.LEFT)))
        }
        if (leftAxisRange != null) {
            val range = expandRange(leftAxisRange, leftAxisMarginRatio, leftAxisStrictBounds)
            axis.axisMinimum = range.lower
            axis.axisMaximum = range.upper
        }
        if (leftAxisGranularity != null) {
            axis.granularity = leftAxisGranularity
        }
    }

    /**
     * Sets no formatter or renderer, and its grid is transparent, so it draws no visible grid
     * lines. A null granularity turns granularity off.
     */
    fun styleRightAxis(
        res: Resources,
        chart: LineChart,
        rightAxisGranularity: Float?,
        rightAxisRange: Range<Float>?,
        rightAxisMarginRatio: Float,
        rightAxisStrictBounds: Range<Float>?
    ) {
        val axis = chart.axisRight
        axis.isEnabled = true
        axis.textColor = res.getColorCompat(ColorRes.axisText)
        axis.axisLineWidth = 0.5f
        axis.axisLineColor = axisLineColor
        axis.gridColor = Color.TRANSPARENT
        if (rightAxisGranularity == null) {
            axis.isGranularityEnabled = false
        } else {
            axis.granularity = rightAxisGranularity
        }
        if (rightAxisRange != null) {
            val range = expandRange(rightAxisRange, rightAxisMarginRatio, rightAxisStrictBounds)
            axis.axisMinimum = range.lower
            axis.axisMaximum = range.upper
        }
    }

    /**
     * Pads the range by marginRatio times its span on each side, then clamps it. With ratio 0.17,
     * 10..20 (span 10, margin 1.7) becomes 8.3..21.7, and strict bounds 0..20 make it 8.3..20.
     */
    fun expandRange(dataRange: Range<Float>, marginRatio: Float, strictBounds: Range<Float>?): Range<Float> {
        // A zero-span range is widened to reach 0, so the margin is not zero: 0 becomes 0..1, 5
        // becomes 0..5 (padded to -0.85..5.85), and -3 becomes -3..0.
        val rawRange = if (dataRange.upper == dataRange.lower) {
            if (dataRange.lower == 0f) {
                Ranges.of(0f, 1f)
            } else {
                Ranges.of(min(dataRange.lower, 0f), max(dataRange.lower, 0f))
            }
        } else {
            dataRange
        }
        val kMargin = marginRatio * (rawRange.upper - rawRange.lower)
        var lower = rawRange.lower - kMargin
        var upper = rawRange.upper + kMargin
        // Strict bounds only tighten the range, raising the lower end or lowering the upper end;
        // they never widen it.
        lower = if (strictBounds != null && strictBounds.lower > lower) strictBounds.lower else lower
        upper = if (strictBounds != null && strictBounds.upper < upper) strictBounds.upper else upper
        return Ranges.of(lower, upper)
    }

    /**
     * Range, label count and granularity apply only when non-null. The label count is passed with
     * force set to false.
     */
    fun styleXAxis(
        chart: LineChart,
        xAxisFormatter: IAxisValueFormatter,
        res: Resources,
        xAxisTextSize: Float,
        xRange: Range<Float>?,
        xLabelCount: Int?,
        xAxisGranularity: Float?,
        xAxisDrawGridLines: Boolean
    ) {
        val axis = chart.xAxis
        axis.position = XAxis.XAxisPosition.BOTTOM
        axis.valueFormatter = xAxisFormatter
        axis.axisLineColor = axisLineColor
        axis.setDrawGridLines(xAxisDrawGridLines)
        axis.gridColor = gridColor
        axis.textColor = res.getColorCompat(ColorRes.axisText)
        axis.axisLineWidth = 0.5f
        axis.textSize = xAxisTextSize
        if (xRange != null) {
            axis.axisMinimum = xRange.lower
            axis.axisMaximum = xRange.upper
        }
        if (xLabelCount != null) {
            axis.setLabelCount(xLabelCount, false)
        }
        if (xAxisGranularity != null) {
            axis.granularity = xAxisGranularity
        }
    }

    /**
     * Each row holds a non-null timestamp at index 0, a nullable price at 1 and an optional count
     * at 2. Up to targetLimit rows are copied one to one; larger inputs are merged into time
     * buckets. When parseSellingCounts is false, counts is null.
     */
    fun buildTsPriceCount(data: List<List<Double?>>, parseSellingCounts: Boolean, targetLimit: Long = 640L): TsPriceCount {
        if (data.size <= targetLimit) {
            val timestampList = data.map { it[0]!!.toLong() }
            val priceList = data.map { it[1] }
            val sellingCountList = if (parseSellingCounts) {
                // A row without a third element counts as 0, while a null stored there stays null.
                data.map { (if (2 <= it.lastIndex) it[2] else 0.0)?.toLong() }
            } else {
                null
            }
            return TsPriceCount(timestampList, priceList, sellingCountList)
        } else {
            // Too many points: merge them into time buckets of equal width, averaging prices and summing counts
            val startTimestamp = data.minByOrNull { it[0]!! }!![0]!!.toLong()
            val endTimestamp = data.maxByOrNull { it[0]!! }!![0]!!.toLong()
            // The bucket width comes from the full time span and targetLimit; targetSize only sets
            // the initial list capacity.
            val timeUnit = DimensionUtils.ceilDiv(endTimestamp - startTimestamp, targetLimit)
            val targetSize = DimensionUtils.ceilDiv(endTimestamp - startTimestamp, timeUnit).toInt()
            val timestampList = ArrayList<Long>(targetSize)
            val priceList = ArrayList<Double?>(targetSize)
            val sellingCountList = if (parseSellingCounts) ArrayList<Long?>(targetSize) else null
            var priceBuffer = ArrayList<Double>(16)
            var sellingCountBuffer = 0L
            var hasSellingCount = false
            // The initial 0 is never emitted, because a bucket is written only after a row has
            // filled it and set lastTimestamp.
            var lastTimestamp = 0L
            var nextTimeChunk = startTimestamp + timeUnit
            // Rows are taken in list order. Each row past the current boundary closes the bucket
            // and moves the boundary on by whole units until the row falls within it.
            for (point in data) {
                val timestamp = point[0]!!.toLong()
                val price = point[1]
                val sellingCount = point.getOrNull(2)?.toLong()
                // Timestamps equal to the boundary stay in the open bucket. With start 0 and unit
                // 10, rows at 0, 4 and 10 share the first bucket; a row at 27 closes it and moves
                // the boundary to 30.
                if (timestamp <= nextTimeChunk) {
                    if (price != null) {
                        priceBuffer.add(price)
                    }
                    if (sellingCount != null) {
                        hasSellingCount = true
                    }
                    sellingCountBuffer += sellingCount ?: 0L
                } else {
                    // A bucket is emitted under its last row's timestamp, not its boundary. One
                    // with neither prices nor counts is dropped; one with counts but no prices
                    // still gets the mean of an empty buffer.
                    if (priceBuffer.isNotEmpty() || hasSellingCount) {
                        timestampList.add(lastTimestamp)
                        priceList.add(Statistics.mean(priceBuffer))
                        if (sellingCountList != null) {
                            if (hasSellingCount) {
                                sellingCountList.add(sellingCountBuffer)
                            } else {
                                sellingCountList.add(null)
                            }
                        }
                    }
                    priceBuffer.clear()
                    if (price != null) {
                        priceBuffer.add(price)
                    }
                    // The row that closed the bucket starts the next one, so its price and count
                    // are kept.
                    sellingCountBuffer = sellingCount ?: 0L
                    hasSellingCount = sellingCount != null
                    while (timestamp > nextTimeChunk) {
                        nextTimeChunk += timeUnit
                    }
                }
                lastTimestamp = timestamp
            }
            // The last open bucket is written only if it holds a price.
            if (priceBuffer.isNotEmpty()) {
                timestampList.add(lastTimestamp)
                priceList.add(Statistics.mean(priceBuffer)!!)
                sellingCountList?.add(sellingCountBuffer)
            }
            return TsPriceCount(timestampList, priceList, sellingCountList)
        }
    }

    /**
     * The lists are parallel, so each index of tsList, prices and counts describes the same row or
     * bucket.
     */
    data class TsPriceCount(
        val tsList: List<Long>,
        val prices: List<Double?>,
        val counts: List<Long?>?
    )
}
