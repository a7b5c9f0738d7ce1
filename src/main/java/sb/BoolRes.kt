package sb

import com.netease.buff.R

/**
 * Flags under the names the code reads them by, joined to the one app `R`.
 */
object BoolRes {
    const val lightTheme = R.bool.light_theme
}
