package app.resources.primary

import com.netease.buff.R

/**
 * Dimensions under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIdsB {
    const val divider_inset_start = R.dimen.divider_inset_start
    const val text_size_medium = R.dimen.text_size_medium
}
