package app.prefs

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object ColorsRes {
    const val thumbnail_placeholder = R.color.thumbnail_placeholder
}
