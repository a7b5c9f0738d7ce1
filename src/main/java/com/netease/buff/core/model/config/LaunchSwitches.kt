package com.netease.buff.core.model.config

/**
 * The named switches ([com.netease.buff.core.model.AppDataConfig.switches]: the logged-in user's,
 * else the launch config's defaults); a switch they don't name reads null.
 */
class LaunchSwitches(private val values: Map<String, Boolean>) {

    /** Whether a background may be picked for the inspection screenshots. */
    val inspectionThumbnailBackground: Boolean?
        get() = values["inspection_thumbnail_background"]

    /** Whether P2P trading (the user's own Steam API key) is offered. */
    val p2pTrade: Boolean?
        get() = values["p2p_trade"]

    /** Whether the Steam settings offer to set the Steam cookie. */
    val steamCookieSetting: Boolean?
        get() = values["steam_cookie_setting"]
}

/** Whether a switch is on; one that isn't set is off. */
fun isSwitchOn(value: Boolean?): Boolean = value == true
