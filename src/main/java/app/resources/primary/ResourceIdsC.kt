package app.resources.primary

import com.netease.buff.R

/**
 * Theme attributes (and drawables) under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIdsC {
    const val choiceBackground = R.attr.choiceBackground
    const val divider = R.drawable.divider
}
