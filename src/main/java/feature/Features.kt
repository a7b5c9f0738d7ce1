package feature

import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.isSwitchOn

/**
 * The launch config's switches for the Steam settings page.
 */
object Features {

    /** Whether P2P trading, and with it the Steam API key setting, is on. */
    fun isP2pEnabled(): Boolean = isSwitchOn(PersistentConfig.appDataConfig.switches.p2pTrade)

    /** Whether the Steam cookie setting is offered. */
    fun isSteamCookieSettingEnabled(): Boolean = isSwitchOn(PersistentConfig.appDataConfig.switches.steamCookieSetting)
}
