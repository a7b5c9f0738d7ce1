package baseres

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object CoreStrings {
    const val confirmButtonInitial = R.string.confirm_button_initial
}
