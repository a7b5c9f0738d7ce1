/*
 * Gives drawable ids from R.drawable fixed names in a stateless object. Each member is a
 * compile-time Int constant equal to its R.drawable id, and the names are kept in mixed camelCase
 * and snake_case as written.
 */
package res

import com.netease.buff.R

/**
 * Drawable resources under the names the code reads them by, joined to the one app `R`.
 */
object DrawableRes {
    const val badgeActive = R.drawable.badge_active
    const val badgeInactive = R.drawable.badge_inactive
    const val bg_news_item = R.drawable.bg_news_item
    const val codeCharBackground = R.drawable.code_char_background
    const val couponTagPlusIcon = R.drawable.coupon_tag_plus_icon
    const val dateCharBackground = R.drawable.date_char_background
    const val dateSeparator = R.drawable.date_separator
    /**
     * Minus and plus each have their own id for the disabled look, which makes four separate
     * drawables in all.
     */
    const val ic_minus = R.drawable.ic_minus
    const val ic_minus_disabled = R.drawable.ic_minus_disabled
    const val ic_plus = R.drawable.ic_plus
    const val ic_plus_disabled = R.drawable.ic_plus_disabled
    /**
     * There are three sort icons, one for each state: ascending, descending and none.
     */
    const val ic_sort_ascending = R.drawable.ic_sort_ascending
    const val ic_sort_descending = R.drawable.ic_sort_descending
    const val ic_sort_none = R.drawable.ic_sort_none
    const val iconChecked = R.drawable.icon_checked
    const val icon_key = R.drawable.icon_key
    const val keyboardDeleteBackground = R.drawable.keyboard_delete_background
    const val keyboardDeleteIcon = R.drawable.keyboard_delete_icon
    const val keyboardNumberBackground = R.drawable.keyboard_number_background
}
