package pages

import com.netease.buff.core.ActivityTracker
import qe.AppSession

/** What the screen in front shows, for links that may point at it. */
object PageTracker {

    /** Whether the screen in front was opened for sell order [sellOrderId]. */
    fun matchesSellOrder(sellOrderId: String): Boolean {
        val extras = ActivityTracker.topActivity?.intent?.extras ?: return false
        return extras.keySet().any { key ->
            @Suppress("DEPRECATION")
            extras.get(key)?.toString()?.contains(sellOrderId) == true
        }
    }

    /** Whether the app is in game [game], given by name or app id. */
    fun matchesGame(game: String): Boolean = AppSession.currentGame == game || AppSession.currentGameId() == game
}
