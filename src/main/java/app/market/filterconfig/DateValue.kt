/*
 * Wraps a mutable Calendar as a day-level date whose time of day is zeroed on creation and after
 * setTime, so formatting and comparisons work on whole days. The companion builds instances from
 * millis or the current clock, formats timestamps as zero-padded year-month-day text, and checks
 * whether a start-end range runs backwards or exceeds a year.
 */
package app.market.filterconfig

import java.util.Calendar

/**
 * The given Calendar is stored, not copied, and the init block and setters mutate it, so anyone
 * sharing that Calendar sees the changes.
 */
class DateValue(val calendar: Calendar) {

    fun getDay() = calendar[Calendar.DAY_OF_MONTH]
    /**
     * Zero-based as in Calendar, so January is 0; formatDate adds one.
     */
    fun getMonth() = calendar[Calendar.MONTH]
    fun formatDate(): String {
        return String.format("%04d-%02d-%02d", getYear(), getMonth() + 1, getDay())
    }

    fun getTimeInMillis(): Long {
        return calendar.timeInMillis
    }
    fun getEpochSeconds(): Long {
        return getTimeInMillis()/1000
    }
    fun getYear() = calendar[Calendar.YEAR]

    fun resetTime() {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    init {
        resetTime()
    }

    fun setTime(value: Long) {
        calendar.timeInMillis = value
        resetTime()
    }

    /**
     * A null argument leaves that field unchanged; month is zero-based, and the time of day is not
     * reset here.
     */
    fun setDate(year: Int? = null, month: Int? = null, date: Int? = null) {
        year?.let { calendar[Calendar.YEAR]=it }
        month?.let { calendar[Calendar.MONTH]=it }
        date?.let { calendar[Calendar.DATE]=it }
    }
    companion object DateFactory {
        fun formatTimestamp(timestamp:Long):String{
            return fromMillis(timestamp).formatDate()
        }
        fun fromMillis(timestamp: Long): DateValue {
            return DateValue(Calendar.getInstance().apply {
                timeInMillis = timestamp
            })
        }

        fun now(): DateValue {
            return currentDateTime()
        }


        fun currentTimeMillis(): Long {
            return System.currentTimeMillis()
        }
        // One year back, but never earlier than a fixed lower bound
        fun getRecentStart(): DateValue {
            val recent = now()
            // now() already zeroed the time, so only the year moves back.
            recent.setDate(recent.getYear() - 1)
            if (recent.getTimeInMillis() < 1483200000000L) {
                // setTime also zeroes the time of day of the fixed bound.
                recent.setTime(1483200000000L)
            }
            return recent
        }

        fun currentDateTime(): DateValue {
            return DateValue(Calendar.getInstance())
        }

        /** Whether [a] and [b] fall on the same calendar day. */
        fun isSameDay(a: DateValue, b: DateValue): Boolean =
            a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDay() == b.getDay()

        // True when start lies after end or the range spans more than one year
        fun isAfterDate(startTime: DateValue, endTime: DateValue): Boolean {
            if(startTime.getTimeInMillis()>endTime.getTimeInMillis())return true
            val yearDelta = endTime.getYear() - startTime.getYear()
            val monthDelta = endTime.getMonth() - startTime.getMonth()
            val dayDelta = endTime.getDay() - startTime.getDay()
            // Example: starting on the 15th of a month and ending on the 15th of the same month a
            // year later gives deltas 1, 0, 0 and returns false. Ending on the 16th gives dayDelta
            // 1 and falls through to true.
            if (yearDelta == 0) {
                return false
            } else if (yearDelta == 1 && monthDelta < 0) {
                return false
            } else if (yearDelta == 1 && monthDelta == 0 && dayDelta <= 0) {
                return false
            }

            return true
        }
    }
}
