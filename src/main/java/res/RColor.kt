package res

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object RColor {
    const val popupBackground = R.color.popup_background
    const val popupText = R.color.popup_text
}
