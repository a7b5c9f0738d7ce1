package com.netease.buff.market.model

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.netease.buff.tradeCenter.model.Trade
import extensions.parseColorOrNull

/**
 * A trade partner's Steam profile as the confirmation screens show it: name, Steam level (with
 * the badge colours Steam gives it) and account age.
 */
data class P2PTradePartnerSteamInfoDisplay(
    val steamId: String? = null,
    val steamName: String? = null,
    val steamAvatar: String? = null,
    val steamLevel: String? = null,
    val steamLevelTextColor: Int? = null,
    val steamLevelBackgroundColor: Int? = null,
    val steamAge: String? = null,
    val isInfoPrivate: Boolean = false
) {

    val hasSteamLevel: Boolean
        get() = !steamLevel.isNullOrBlank()

    val hasSteamAge: Boolean
        get() = !steamAge.isNullOrBlank()

    /** The text colour of the level badge, same as [steamLevelTextColor]. */
    val levelBadgeStyle: Int? get() = steamLevelTextColor

    /** The colour of the level badge, same as [steamLevelBackgroundColor]. */
    val levelBadgeColor: Int? get() = steamLevelBackgroundColor

    companion object {

        /** The Steam account on the other side of [trade] (the account that sent the offer). */
        fun from(trade: Trade): P2PTradePartnerSteamInfoDisplay = P2PTradePartnerSteamInfoDisplay(
            steamId = trade.userSteamId,
            steamName = trade.robotName,
            steamAvatar = trade.robotAvatar,
            steamLevel = trade.robotLevel,
            steamLevelBackgroundColor = trade.robotLevelBackgroundColor?.parseColorOrNull(),
            steamAge = trade.robotAge
        )

        /** Shows the account age [steamAge] in [view]. */
        fun bindSteamAge(view: TextView, steamAge: String) {
            view.text = steamAge
        }

        /** Same as [bindSteamAge]. */
        fun bindSteamAgeIcon(view: TextView, steamAge: String) = bindSteamAge(view, steamAge)

        /** Same as [bindSteamLevel]. */
        fun bindSteamLevelIcon(view: TextView, level: String, textColor: Int?, backgroundColor: Int?) = bindSteamLevel(view, level, textColor, backgroundColor)

        /** Shows the Steam [level] in [view] as a badge in the given colours (default ones if null). */
        fun bindSteamLevel(view: TextView, level: String, textColor: Int?, backgroundColor: Int?) {
            view.text = level
            if (textColor != null) {
                view.setTextColor(textColor)
            }
            if (backgroundColor != null) {
                val badge = GradientDrawable()
                badge.setColor(backgroundColor)
                badge.cornerRadius = view.resources.displayMetrics.density * 2
                view.background = badge
            }
        }
    }
}
