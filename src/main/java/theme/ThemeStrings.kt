package theme

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object ThemeStrings {
    const val msg_theme_preview_is_ub = R.string.msg_theme_preview_is_ub
    const val msg_theme_preview_ub = R.string.msg_theme_preview_ub
}
