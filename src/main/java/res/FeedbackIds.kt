package res

import com.netease.buff.R

/**
 * View ids under the names the code reads them by, joined to the one app `R`.
 */
object FeedbackIds {
    const val submitButton = R.id.submitButton
}
