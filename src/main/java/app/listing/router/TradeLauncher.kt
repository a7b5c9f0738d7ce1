package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.buff.entry.SteamWebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import notification.NotificationCenter

/**
 * Opens the places where the user fixes what blocks Steam trades: the Steam settings screen, or
 * the Steam page of the bound account for its privacy, trade URL or API key.
 */
object TradeLauncher {

    /** What the user has to fix. */
    enum class Target {
        /** The inventory is private: the account's Steam privacy settings. */
        PRIVACY,
        /** No Steam account is bound: the Steam settings screen, where binding starts. */
        BIND_STEAM,
        /** The trade URL is missing or invalid: the account's Steam trade offer settings. */
        TRADE_URL
    }

    private const val STEAM_PROFILES = "https://steamcommunity.com/profiles/"
    private const val STEAM_API_KEY_PAGE = "https://steamcommunity.com/dev/apikey"

    /**
     * The Steam settings screen. The activity is named by a string, so renaming or moving it fails
     * only when the intent is started.
     */
    fun steamSettingsIntent(context: Context): Intent = Intent().apply {
        component = ComponentName(context, "com.netease.buff.settings_steam.ui.SolreLinActivity")
    }

    /** Opens the Steam settings screen, for callers that know no Steam id. */
    fun launchDefault(launchable: ActivityLaunchable, requestCode: Int? = null) {
        launchable.startLaunchableActivity(steamSettingsIntent(launchable.getLaunchableContext()), requestCode)
    }

    /** Opens the management of the user's Steam account (binding, trade URL, API key): the Steam settings screen. */
    fun launchSteamAccountManage(launchable: ActivityLaunchable) = launchDefault(launchable)

    /** Opens the page that fixes [target] for the Steam account [steamId]. */
    fun launch(launchable: ActivityLaunchable, target: Target, steamId: String, requestCode: Int? = null) {
        val context = launchable.getLaunchableContext()
        val intent = when (target) {
            Target.PRIVACY -> steamPageIntent(context, "$STEAM_PROFILES$steamId/edit/settings")
            Target.TRADE_URL -> steamPageIntent(context, "$STEAM_PROFILES$steamId/tradeoffers/privacy")
            Target.BIND_STEAM -> steamSettingsIntent(context)
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }

    /**
     * The user came back from a page opened with request code 0: what blocked the trade may be
     * fixed now, so the counts of pending trades are fetched again.
     */
    fun handleResult(launchable: ActivityLaunchable) {
        NotificationCenter.refresh(launchable.getLaunchableContext())
    }

    /**
     * The Steam page where the account's Web API key is registered. The page is per logged-in
     * Steam session, so [steamId] only tells that an account is bound.
     */
    @Suppress("UNUSED_PARAMETER")
    fun apiKeyIntent(context: Context, steamId: String): Intent = steamPageIntent(context, STEAM_API_KEY_PAGE)

    /** An empty title lets the page name the toolbar. */
    private fun steamPageIntent(context: Context, url: String): Intent =
        SteamWebActivity.createIntent(context, url = url, title = "", enableBoostingPromptOnStartUp = false)
}
