package trade

import app.listing.router.TradeLauncher
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Shows the user why Steam limits their trades.
 */
object TradeLimitNavigator {

    /** Opens the Steam settings screen, which shows the account's tradable state. */
    fun showTradeLimit(launchable: ActivityLaunchable) {
        TradeLauncher.launchDefault(launchable)
    }
}
