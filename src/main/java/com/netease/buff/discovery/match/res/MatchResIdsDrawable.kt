package com.netease.buff.discovery.match.res

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object MatchResIdsDrawable {
    const val logoBackground = R.drawable.logo_background
    const val logoPlaceholder = R.drawable.logo_placeholder
    const val logoPlaceholderRight = R.drawable.logo_placeholder_right
    const val mapLogoBackground = R.drawable.map_logo_background
    const val mapLogoPlaceholder = R.drawable.map_logo_placeholder
    const val rankFirst = R.drawable.rank_first
    const val rankSecond = R.drawable.rank_second
    const val rankThird = R.drawable.rank_third
}
