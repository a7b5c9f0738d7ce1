package app.market.auction

import app.endpoints.OkResult
import app.market.request.AuctionCancelOrderRequest
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import goodsstate.GoodsStateManager
import kotlinx.coroutines.launch

/**
 * Cancels an auction of the user's and tells the goods lists about it.
 */
object AuctionCancelHelper {

    /** Cancels the auction [auctionOrderId] of [game]; [onSucceeded] runs once it is cancelled. */
    fun cancelOrder(activity: BuffActivity, game: String, auctionOrderId: String, onSucceeded: () -> Unit) {
        activity.launch {
            when (val result = AuctionCancelOrderRequest(game, listOf(auctionOrderId)).execute()) {
                is MessageResult -> activity.toastShort(result.message)
                is OkResult -> {
                    GoodsStateManager.notifyChanged(GoodsStateManager.Source.AUCTION_LISTING_OR_CANCEL)
                    onSucceeded()
                }
            }
        }
    }
}
