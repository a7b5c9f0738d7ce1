/*
 * Converts epoch-millisecond timestamps to fractional days from startMillis, which is min rounded
 * down to a multiple of alignmentMillis in the default time zone. endMillis rounds max up in the
 * same way. An empty list throws on the !! calls.
 */
package chart

import java.util.TimeZone

// converts timestamps to day offsets from the aligned start time
class TimeAxis(
  original: List<Long>,
  alignmentMillis: Long,
  defaultSpanMillis: Long
) {

  private val secondsPerDay = 86400f
  private val startMillis: Long
  private val endMillis: Long

  val values: List<Float>

  val range: ClosedFloatingPointRange<Float>

  init {
    val min = original.minOrNull()!!
    val max = original.maxOrNull()!!
    val startOffset = TimeZone.getDefault().getOffset(min)
    val endOffset = TimeZone.getDefault().getOffset(max)
    startMillis = (((min + startOffset) / alignmentMillis) * alignmentMillis) - startOffset
    endMillis = (((max + alignmentMillis - 1) + endOffset) / alignmentMillis) * alignmentMillis - endOffset
    values = original.map { ((it - startMillis) / 1000L) / secondsPerDay }
    range = if (startMillis == endMillis) {
      toSeconds(startMillis - defaultSpanMillis)..toSeconds(endMillis + defaultSpanMillis)
    } else {
      toSeconds(startMillis)..toSeconds(endMillis)
    }
  }

  /**
   * Despite its name, returns days since startMillis, truncating to whole seconds first.
   */
  fun toSeconds(value: Long): Float {
    return ((value - startMillis) / 1000) / secondsPerDay
  }

  fun toMillis(value: Float): Long {
    // Rounds to the nearest whole second.
    val second = (value * secondsPerDay + 0.5).toLong()
    return startMillis + second * 1000L
  }
}
