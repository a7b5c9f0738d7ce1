package com.netease.buff.usershow

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object UserShowColors {
    const val defaultUserName = R.color.default_user_name
}
