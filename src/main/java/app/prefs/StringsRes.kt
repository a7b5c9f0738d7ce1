package app.prefs

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object StringsRes {
    const val pref_inspection_thumbnail_no_item = R.string.pref_inspection_thumbnail_no_item
    const val pref_inspection_thumbnail_title = R.string.pref_inspection_thumbnail_title
}
