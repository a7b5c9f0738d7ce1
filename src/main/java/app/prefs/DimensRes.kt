package app.prefs

import com.netease.buff.R

/**
 * Dimensions under the names the code reads them by, joined to the one app `R`.
 */
object DimensRes {
    const val bottomBarCacheSpace = R.dimen.bottom_bar_cache_space
}
