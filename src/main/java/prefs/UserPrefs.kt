package prefs

import app.config.NullableConfig
import app.settings.KeyJoiner
import setting.GameSettingsHelper
import settings.AppSettings

/**
 * The user's inventory settings.
 */
object UserPrefs : KeyJoiner() {

    /** Per game: whether the inventory offers the only-auto-accept option (on unless turned off). */
    private val autoAcceptDelegate = lazy {
        GameSettingsHelper<Boolean>("user.auto_accept_option", Boolean::class.javaObjectType, false, false, true, ".", this)
    }

    /** Whether [game] offers the only-auto-accept option. */
    fun supportsAutoAccept(game: String): Boolean = autoAcceptDelegate.value[game] ?: true

    /** Whether the user has opened the auction zone. */
    val zoneAuctionVisited = NullableConfig<Boolean>("user.zone_auction_visited", Boolean::class.javaObjectType, this)

    /** The settings the selection bar is built from; collect its changes to rebuild the bar. */
    fun selectionBarSetting(): AppSettings = AppSettings.get()
}
