package com.netease.buff.usershow

import com.netease.buff.R

/**
 * Dimensions under the names the code reads them by, joined to the one app `R`.
 */
object UserShowDimens {
    const val itemSpacing = R.dimen.item_spacing
}
