package chart

import android.util.LruCache
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import util.toCents

class PriceAxisRenderer(
  chart: LineChart,
  private val helper: PriceScale,
  // Target maximum number of labels (the actual count will follow a 1/2/5 distribution).
  private val maxLabelCount: Int = 7,
  // Fraction of the price span at the bottom of the axis that gets no labels.
  private val bottomLabelMarginRatio: Float = 0.0f / maxLabelCount
) :
  YAxisRenderer(chart.viewPortHandler, chart.axisLeft, chart.getTransformer(YAxis.AxisDependency.LEFT)) {

  /**
   * Keyed by the exact float y of generated ticks. It holds 20 entries, so older labels are
   * evicted when more ticks are produced.
   */
  private val cache = LruCache<Float, Double>(20)
  private val rangeSpan = helper.range.endInclusive - helper.range.start

  // Returns the smallest number of the form 1 * 10^k, 2 * 10^k or 5 * 10^k that is >= segment.
  fun nextNiceStep(segment: Long): Long {
    // Example: 37 gives p10 = 10 and 20 < 37, so 50 is returned.
    if (segment == 0L) return 1
    val p10 = powerOfTen(segment)
    if (p10 == segment) return segment // exact power of ten

    // segment is not a power of ten: pick the smallest of 2*p10, 5*p10 or 10*p10 that is not below it.
    val q2 = p10 + p10 // q2 = 2*p10 >= p10
    if (q2 >= segment) return q2

    val q5 = q2 + q2 + p10 // q5 = 5*p10 >= p10
    if (q5 >= segment) return q5

    return p10 * 10L // it must be >= segment
  }

  /**
   * Largest power of ten not above value, for example 370 gives 100. Any value below 10, including
   * zero or negatives, gives 1.
   */
  fun powerOfTen(value: Long): Long {
    var v = value
    var result = 1L
    while (v >= 10L) {
      result *= 10L
      v /= 10L
    }
    return result
  }

  // Iterate through the steps between the minimum and maximum values according to [segmentCents].
  // For each tick, [onGenerated] is called with `(y, price)`.
  fun generateSteps(minCents: Long, maxCents: Long, segmentCents: Long, onGenerated: (Float, Double) -> Unit) {
    // Align to a multiple of [segmentCents].
    var processPriceCents = (minCents + segmentCents) / segmentCents * segmentCents - segmentCents

    // Ticks below this price (in cents) are skipped.
    val bottomYPrices = (minCents + (maxCents - minCents) * bottomLabelMarginRatio)

    var prevY: Float? = null
    // Ticks are the multiples strictly above minCents up to maxCents. For min 123, max 420 and
    // segment 50, they are 150..400.
    while (processPriceCents + segmentCents <= maxCents) {
      processPriceCents += segmentCents
      if (processPriceCents < bottomYPrices) continue

      // Here processPriceCents is in cents, which must be converted back to its real value.
      val price = processPriceCents / 100.0
      val y = helper.mapPriceToValue(price)
      // Two tick prices may map to the same y value; skip the duplicate.
      if (prevY == y) continue
      prevY = y
      onGenerated(y, price)
    }
  }

  /**
   * Replaces the base renderer's entries with ticks at round cent prices, placed at their mapped y
   * values.
   */
  public override fun computeAxisValues(min: Float, max: Float) {
    super.computeAxisValues(min, max)
    val minCents = helper.mapValueToPrice(min).toCents()
    val maxCents = helper.mapValueToPrice(max).toCents()

    // Minimum step in cents, depending on the span of the mapped range.
    val segment = when {
      rangeSpan >= 100000 -> 100L
      rangeSpan >= 10000 -> 10L
      else -> 1L
    }

    // Step of the form 1/2/5 * 10^k giving at most maxLabelCount ticks, but not below the minimum step.
    val resolutionStep = kotlin.math.max(
      nextNiceStep(((maxCents - minCents) + maxLabelCount - 1) / maxLabelCount),
      segment
    )

    // The first pass only counts the ticks.
    var tickCount = 0
    // Example: a span of 1000 cents with 7 labels gives ceil 143, so the step is 200 and there are
    // at most 5 ticks.
    generateSteps(minCents, maxCents, resolutionStep) { _, _ -> tickCount += 1 }
    // The array only grows. mEntryCount, not the array size, tells the axis how many entries are
    // valid.
    if (mAxis.mEntries.size < tickCount) {
      // Grow the entry array when it is too small.
      mAxis.mEntries = FloatArray(tickCount)
    }

    var idx = 0
    generateSteps(minCents, maxCents, resolutionStep) { y, price ->
      mAxis.mEntries[idx] = y
      // Lets labels show the exact tick price instead of mapping y back through the scale.
      cache.put(y, price)
      idx += 1
    }

    mAxis.mEntryCount = tickCount
  }

  // Price of a label value stored by computeAxisValues.
  fun getCachedPrice(floatPrice: Float): Double? = cache[floatPrice]
}
