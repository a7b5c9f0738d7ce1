package resources

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object BargainStrings {
    const val passText = R.string.pass_text
    const val pendingEmpty = R.string.pending_empty
    const val pendingEnded = R.string.pending_ended
    const val pendingTitle = R.string.pending_title
    const val rejectText = R.string.reject_text
}
