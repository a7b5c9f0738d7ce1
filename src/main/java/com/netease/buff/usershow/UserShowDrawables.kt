package com.netease.buff.usershow

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object UserShowDrawables {
    const val itemForeground = R.drawable.item_foreground
    const val layoutListIcon = R.drawable.layout_list_icon
    const val layoutStaggerIcon = R.drawable.layout_stagger_icon
    const val reviewOffIcon = R.drawable.review_off_icon
    const val reviewOnIcon = R.drawable.review_on_icon
}
