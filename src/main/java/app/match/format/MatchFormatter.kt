package app.match.format

import android.widget.TextView
import androidx.core.content.ContextCompat
import app.match.mode.MatchStatus
import com.netease.buff.R
import ui.dialog.HighlightTextFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The texts of a match row: its day, team names, scores and start time.
 */
object MatchFormatter {

    /** The day of a match list section, from the first match's start [millis]. */
    fun formatDate(millis: Long): String = HighlightTextFormatter.formatDate(millis, omitYearIfSame = true)

    /** A team not decided yet has no name and shows a dash. */
    fun formatTeamName(name: String?): String = name?.takeIf { it.isNotBlank() } ?: "-"

    /** A match that has not started, or a side without a score, shows a dash. */
    fun formatScore(score: String?, matchStatus: String): String =
        if (matchStatus == MatchStatus.UPCOMING.value || score.isNullOrBlank()) "-" else score

    /** Scores of a decided team read as primary text; a side whose team is not decided is dimmed. */
    fun styleScores(leftScore: TextView, leftTeamId: String?, rightScore: TextView, rightTeamId: String?) {
        leftScore.setTextColor(scoreColor(leftScore, leftTeamId))
        rightScore.setTextColor(scoreColor(rightScore, rightTeamId))
    }

    private fun scoreColor(view: TextView, teamId: String?): Int =
        ContextCompat.getColor(view.context, if (teamId.isNullOrBlank()) R.color.text_secondary else R.color.text_primary)

    /** The start time: the hour alone for today's list, else with the day. */
    fun formatStartTime(millis: Long, isToday: Boolean): String =
        SimpleDateFormat(if (isToday) "HH:mm" else "MM-dd HH:mm", Locale.getDefault()).format(Date(millis))

    /** Whether [millis] lies before now. */
    fun isPast(millis: Long): Boolean = millis < System.currentTimeMillis()
}
