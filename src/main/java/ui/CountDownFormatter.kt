package ui

/** The text of a count-down. */
object CountDownFormatter {
    /** [seconds] as "H:MM:SS", or "MM:SS" under an hour; a negative value shows as 00:00. */
    fun format(seconds: Long): String {
        val s = seconds.coerceAtLeast(0L)
        val hours = s / 3600
        val minutes = s % 3600 / 60
        val secs = s % 60
        return if (hours > 0) {
            String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format(java.util.Locale.US, "%02d:%02d", minutes, secs)
        }
    }
}
