package request

import app.market.request.OrderCancelRequest
import com.netease.buff.core.PersistentConfig
import order.OrderType

/**
 * The buyer cancels buying: the bought order [biddingId] of the goods [goodsId], which the seller
 * has not delivered yet, in the current game; [orderType] tells a purchase from a rent.
 */
@Suppress("UNUSED_PARAMETER")
class CancelBuyOrderRequest(biddingId: String, goodsId: String, orderType: OrderType) :
    OrderCancelRequest(biddingId, PersistentConfig.currentGame, orderType)
