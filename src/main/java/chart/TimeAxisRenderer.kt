package chart

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import java.util.TimeZone

/**
 * Draws the time axis of a price chart whose x values come from [timeAxis]: ticks at whole steps of
 * local time (a minute, an hour, a day, a week, ...), at least [minIntervalMillis] apart and about
 * [maxLabelCount] of them over the shown range.
 */
class TimeAxisRenderer(
  chart: LineChart,
  private val timeAxis: TimeAxis,
  private val minIntervalMillis: Long,
  private val maxLabelCount: Int = 5
) : XAxisRenderer(chart.viewPortHandler, chart.xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)) {

  private val steps = longArrayOf(
    MINUTE, 5 * MINUTE, 15 * MINUTE, 30 * MINUTE, HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR,
    DAY, 2 * DAY, 7 * DAY, 14 * DAY, 30 * DAY, 90 * DAY, 180 * DAY, 365 * DAY
  )

  public override fun computeAxisValues(min: Float, max: Float) {
    val minMillis = timeAxis.toMillis(min)
    val maxMillis = timeAxis.toMillis(max)
    val span = maxMillis - minMillis
    if (span <= 0L) {
      super.computeAxisValues(min, max)
      return
    }
    val wanted = kotlin.math.max(span / maxLabelCount, minIntervalMillis)
    val step = steps.firstOrNull { it >= wanted } ?: wanted
    // The first tick is the first whole step (in local time) at or after the start.
    val offset = TimeZone.getDefault().getOffset(minMillis)
    var tick = (minMillis + offset + step - 1) / step * step - offset
    val values = ArrayList<Float>()
    while (tick <= maxMillis) {
      values += timeAxis.toSeconds(tick)
      tick += step
    }
    mAxis.mEntries = values.toFloatArray()
    mAxis.mEntryCount = values.size
  }

  private companion object {
    const val MINUTE = 60_000L
    const val HOUR = 60 * MINUTE
    const val DAY = 24 * HOUR
  }
}
