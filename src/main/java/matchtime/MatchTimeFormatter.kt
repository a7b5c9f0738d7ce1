package matchtime

import com.netease.buff.discovery.match.model.Match
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Texts of a match row: the score ("2 : 1") and the start time (milliseconds) as "HH:mm" today,
 * "MM-dd HH:mm" otherwise.
 */
object MatchTimeFormatter {

    /** The two scores, left first; a missing score shows as "-". */
    fun formatScore(match: Match): String {
        val left = match.lineUp.leftTeam?.score ?: "-"
        val right = match.lineUp.rightTeam?.score ?: "-"
        return "$left : $right"
    }

    /** Whether [timeMillis] falls on today's date in the device's time zone. */
    fun isToday(timeMillis: Long): Boolean {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = timeMillis }
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
    }

    fun formatTime(timeMillis: Long): String {
        val pattern = if (isToday(timeMillis)) "HH:mm" else "MM-dd HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMillis))
    }
}
