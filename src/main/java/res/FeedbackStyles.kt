package res

import com.netease.buff.R

/**
 * Styles under the names the code reads them by, joined to the one app `R`.
 */
object FeedbackStyles {
    const val progressButton = R.style.progressButton
}
