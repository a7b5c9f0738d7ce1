package app.market.filterconfig

import java.util.Calendar

/**
 * Formats the days of a time range filter.
 */
object TimeRangeFormatter {

    /** The local date of [timeInMillis], as "yyyy-MM-dd" (see [DateValue.formatDate]). */
    fun format(timeInMillis: Long): String =
        DateValue(Calendar.getInstance().apply { this.timeInMillis = timeInMillis }).formatDate()
}
