package w8

import com.netease.buff.R

/**
 * Styles under the names the code reads them by, joined to the one app `R`.
 */
object DialogStyles {
    const val bid_dialog = R.style.bid_dialog
    const val theme = R.style.theme
    const val windowAnimations = R.style.windowAnimations
}
