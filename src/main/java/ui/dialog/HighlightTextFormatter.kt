package ui.dialog

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.text.HtmlCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Formats text for display: server text with highlight markup (HTML tags such as `<b>` and
 * `<font color>`), highlighted search words, counts, dates, times and durations. Times are epoch
 * milliseconds and durations are milliseconds.
 */
object HighlightTextFormatter {

    /** Parses the highlight markup of [text]; its line breaks are kept. Null gives "". */
    fun format(text: String?): CharSequence {
        if (text.isNullOrEmpty()) {
            return ""
        }
        if (!text.contains('<') && !text.contains('&')) {
            return text
        }
        return HtmlCompat.fromHtml(text.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /** Same as [formatTime]. */
    fun format(time: Long, omitYearIfSame: Boolean, showTime: Boolean, showSeconds: Boolean): String =
        formatTime(time, omitYearIfSame, showTime, showSeconds)

    /** Same as [format] for markup: the highlighted parts of [text] stand out. */
    fun highlight(text: String): CharSequence = format(text)

    /** [text] with each occurrence of [keyword] (ignoring case) in [color]. */
    fun highlight(text: String, keyword: String, color: Int): CharSequence {
        val result = SpannableString(text)
        if (keyword.isEmpty()) {
            return result
        }
        var start = text.indexOf(keyword, ignoreCase = true)
        while (start >= 0) {
            result.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(keyword, start + keyword.length, ignoreCase = true)
        }
        return result
    }

    /** [count] as text; from [limit] on, [overLimitText] instead (e.g. 1000 and "1k+"). */
    fun formatCount(count: Number, limit: Long? = null, overLimitText: String? = null): String {
        if (limit != null && overLimitText != null && count.toLong() >= limit) {
            return overLimitText
        }
        return count.toString()
    }

    /** A count shown in a highlighted figure; null shows "0". */
    fun formatHighlightText(count: Number?): String = formatCount(count ?: 0)

    /**
     * A date and time, "yyyy-MM-dd HH:mm[:ss]". With [omitYearIfSame] the year is left out in the
     * current year; without [showTime] only the date is shown.
     */
    fun formatTime(time: Long, omitYearIfSame: Boolean = false, showTime: Boolean = true, showSeconds: Boolean = false): String {
        val sameYear = omitYearIfSame && isThisYear(time)
        val pattern = StringBuilder(if (sameYear) "MM-dd" else "yyyy-MM-dd")
        if (showTime) {
            pattern.append(if (showSeconds) " HH:mm:ss" else " HH:mm")
        }
        return SimpleDateFormat(pattern.toString(), Locale.getDefault()).format(Date(time))
    }

    /** Same as [formatTime]. */
    fun formatTimestamp(time: Long, omitYearIfSame: Boolean, showTime: Boolean, showSeconds: Boolean): String =
        formatTime(time, omitYearIfSame, showTime, showSeconds)

    /** How long ago [time] was ("5 minutes ago"); older than a week, the date. */
    fun formatTime(context: Context, time: Long): String {
        val now = System.currentTimeMillis()
        if (now - time >= DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NUMERIC_DATE)
        }
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString()
    }

    /** The date of [time], "yyyy-MM-dd", or "MM-dd" in the current year with [omitYearIfSame]. */
    fun formatDate(time: Long, omitYearIfSame: Boolean = false): String = formatTime(time, omitYearIfSame, showTime = false)

    /**
     * A duration as "[d ]h:mm[:ss]": days only with [showDays] and when there is one, seconds only
     * with [showSeconds], hours padded to two digits with [padHours]. Negative durations count as 0.
     */
    fun formatDuration(duration: Long, showDays: Boolean = true, showSeconds: Boolean = true, padHours: Boolean = false): String {
        var seconds = maxOf(duration, 0L) / 1000
        val days = if (showDays) seconds / 86400 else 0
        seconds -= days * 86400
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60
        val builder = StringBuilder()
        if (days > 0) {
            builder.append(days).append("d ")
        }
        builder.append(if (padHours) String.format(Locale.US, "%02d", hours) else hours.toString())
        builder.append(String.format(Locale.US, ":%02d", minutes))
        if (showSeconds) {
            builder.append(String.format(Locale.US, ":%02d", secs))
        }
        return builder.toString()
    }

    /** A countdown, "h:mm:ss", hours padded. */
    fun formatCountdown(remaining: Long): String = formatDuration(remaining, showDays = false, showSeconds = true, padHours = true)

    /** The time left, with days. */
    fun formatRemaining(remaining: Long): String = formatDuration(remaining)

    /** The font metrics of text [textSize] pixels high. */
    fun measureFontMetrics(textSize: Number): Paint.FontMetrics =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply { this.textSize = textSize.toFloat() }.fontMetrics

    /**
     * Appends each (title, url) of [links] to [builder] as a tappable title, separated by spaces;
     * a tap calls [onClick] with the title and url.
     */
    fun appendLinks(builder: SpannableStringBuilder, resources: Resources, links: List<Pair<String, String>>, onClick: (String, String) -> Unit) {
        links.forEachIndexed { index, (title, url) ->
            if (index > 0) {
                builder.append(' ')
            }
            val start = builder.length
            builder.append(title)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(title, url)
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Limits a count input to [max]: an edit that would make the number larger is refused (batch
     * buy's count stops at the listings matched, which its totals take that many of).
     */
    class LengthLimitFilter(private val max: Int) : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val value = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString().toIntOrNull() ?: return null
            return if (value > max) "" else null
        }
    }

    private fun isThisYear(time: Long): Boolean {
        val then = Calendar.getInstance().apply { timeInMillis = time }
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
    }
}
