package res

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object FeedbackStrings {
    const val historyEmpty = R.string.history_empty
    const val historyTitle = R.string.history_title
    const val submitFeedback = R.string.submit_feedback
}
