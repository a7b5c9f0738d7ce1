package resources

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object SigningColors {
    const val defaultColor = R.color.defaultColor
}
