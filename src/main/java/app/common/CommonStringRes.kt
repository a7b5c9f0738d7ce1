package app.common

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object CommonStringRes {
    const val sns_post_hint_ip_location_is_reviewing = R.string.sns_post_hint_ip_location_is_reviewing
}
