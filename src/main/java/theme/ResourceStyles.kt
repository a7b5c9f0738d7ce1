package theme

import com.netease.buff.R

/**
 * Styles under the names the code reads them by, joined to the one app `R`.
 */
object ResourceStyles {
    const val dialogTheme = R.style.dialogTheme
}
