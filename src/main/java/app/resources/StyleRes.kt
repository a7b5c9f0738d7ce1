package app.resources

import com.netease.buff.R

/**
 * Styles under the names the code reads them by, joined to the one app `R`.
 */
object StyleRes {
    const val dialogTheme = R.style.dialogTheme
    const val dialog_theme = R.style.dialog_theme
}
