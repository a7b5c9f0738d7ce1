/*
 * Maps prices to chart values so that the lowest price becomes 0 and the sorted prices keep their
 * distance from it. init builds values (one per input price, in input order), the sorted (value,
 * price) breakpoints and a padded range. The two map functions interpolate between neighbouring
 * breakpoints and extrapolate with slope 1 beyond them, and they are the identity when there are
 * no prices.
 */
package chart

import kotlin.math.nextUp

// maps prices to chart values measured from the lowest price
class PriceScale(prices: List<Double>, chartMargin: Float = 0.15f) {

  val values: List<Float>
  private val steps: List<Pair<Float, Double>>
  val range: ClosedFloatingPointRange<Float>

  init {
    val min = prices.minOrNull()
    val max = prices.maxOrNull()
    val mappedValues: List<Float>
    val mappedSteps: List<Pair<Float, Double>>
    val valueRange: ClosedFloatingPointRange<Float>
    if (prices.isNotEmpty() && min != null && max != null) {
      // When all prices are equal, each value equals the price itself, and the breakpoints (0,0)
      // and (max,max) make both mappings the identity; range runs from 0 to max plus chartMargin.
      if (min == max) {
        val i = max.toFloat()
        mappedValues = prices.map { i }
        mappedSteps = listOf(0f to 0.0, i to max)
        valueRange = 0f..(max * (1 + chartMargin)).toFloat()
      } else {
        val sortedList = prices.sorted()
        val mutableMap = mutableMapOf<Double, Float>()
        val sortedSteps = mutableListOf<Pair<Float, Double>>()
        var previous: Float? = null
        for (current in sortedList) {
          var v = (current - min).toFloat()
          // Keeps values strictly increasing: a duplicate price, or prices too close to differ as
          // Float, gets the next Float above. A repeated price ends up mapped to its last, bumped
          // value.
          if (previous != null && previous >= v) {
            v = previous.nextUp()
          }
          mutableMap[current] = v
          sortedSteps.add(v to current)
          previous = v
        }
        mappedValues = prices.map { mutableMap[it]!! }
        mappedSteps = sortedSteps
        val span = max - min
        // Pads the span by chartMargin on each side without going below price 0; for example,
        // prices 10 and 20 with 0.15 give 8.5..21.5, so range is -1.5..11.5.
        val t = kotlin.math.max(0.0, min - span * chartMargin)..(max + span * chartMargin)
        val tMin = (t.start - min).toFloat()
        val tMax = (t.endInclusive - min).toFloat()
        valueRange = tMin..tMax
      }
    } else {
      mappedValues = emptyList()
      mappedSteps = emptyList()
      valueRange = 0f..0f
    }
    values = mappedValues
    steps = mappedSteps
    range = valueRange
  }

  fun mapPriceToValue(price: Double): Float {
    if (steps.isEmpty()) return price.toFloat()
    val index = steps.binarySearchBy(price) { it.second }
    return when {
      index >= 0 -> steps[index].first
      else -> {
        val next = -1 - index
        when (next) {
          0 -> {
            steps[0].let { it.first - (it.second - price).toFloat() }
          }
          steps.size -> {
            steps.last().let { it.first + (price - it.second).toFloat() }
          }
          else -> {
            // between current and previous
            val p1 = steps[-2 - index]
            val p2 = steps[next]
            // Interpolates linearly between steps[next-1] and steps[next]; for example,
            // breakpoints (0,10) and (5,15) map price 12.5 to 2.5.
            p1.first + ((p2.first - p1.first) * ((price - p1.second) / (p2.second - p1.second))).toFloat()
          }
        }
      }
    }
  }

  fun mapValueToPrice(floatPrice: Float): Double {
    if (steps.isEmpty()) return floatPrice.toDouble()
    val index = steps.binarySearchBy(floatPrice) { it.first }
    return when {
      index >= 0 -> steps[index].second
      else -> {
        val next = -1 - index
        when (next) {
          0 -> {
            steps[0].let { it.second - (it.first - floatPrice).toDouble() }
          }
          steps.size -> {
            steps.last().let { it.second + (floatPrice - it.first).toDouble() }
          }
          else -> {
            // between current and previous
            val p1 = steps[-2 - index]
            val p2 = steps[next]
            val s = (floatPrice - p1.first) * (p2.second - p1.second) / (p2.first - p1.first)
            return p1.second + s
          }
        }
      }
    }
  }
}
