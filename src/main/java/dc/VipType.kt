package dc

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.netease.buff.R

/**
 * A user's membership as the profile and badge views show it: the kinds of [BBPlusGoodsType],
 * matched by the server's `v_types` values.
 */
typealias VipType = BBPlusGoodsType

/** The membership badge. */
@DrawableRes
fun VipType.badgeRes(): Int = when (this) {
    BBPlusGoodsType.PLUS -> R.drawable.userpage_plus_icon
}

/** The membership badge drawn on a bordered background (the same icon, the view adds no border). */
@DrawableRes
fun VipType.borderedBadgeRes(): Int = when (this) {
    BBPlusGoodsType.PLUS -> R.drawable.userpage_plus_icon
}

/** The colour of a member's name. */
@get:ColorRes
val VipType.nameColorRes: Int
    get() = when (this) {
        BBPlusGoodsType.PLUS -> R.color.g_plusGold
    }

/** Same as [nameColorRes]. */
@get:ColorRes
val VipType.nameColor: Int
    get() = nameColorRes
