package app.shared

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object SharedStringRes {
    const val follow = R.string.follow
    const val followed = R.string.followed
}
