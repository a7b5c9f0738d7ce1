/*
 * Confirm action that opens the listing screen for the trade's game, then completes the current
 * entry in the action queue.
 */
package pay.internal

import app.game.GameConfig
import app.listing.router.ListingRouter
import app.pay.ActionQueue
import app.pay.TradeState
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig

internal class LaunchIntentAction(
    private val activity: BuffActivity,
    private val tradeState: TradeState,
    private val actionQueue: ActionQueue
) : Function0<Unit> {

    override fun invoke() {
        val launchableContext = activity.launchableContext
        val gameId = tradeState.gameId
        // Falls back to PersistentConfig.appId2 when the game id maps to no app id.
        val appId = GameConfig.findAppIdByGameId(gameId) ?: PersistentConfig.appId2
        val intent = ListingRouter.openListing(launchableContext, appId)
        activity.launchableContext.startActivity(intent)
        actionQueue.complete()
    }

}
