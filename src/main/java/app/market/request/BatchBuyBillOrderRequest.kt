package app.market.request

import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.SellOrder

/**
 * The bill order of one [sellOrder] of a batch purchase: a [BillOrderRequest] in batch mode, paid
 * with [payMethodId] (and [payPassword] where the method asks for one) for the Steam account
 * [steamId].
 */
fun BatchBuyBillOrderRequest(
    sellOrder: SellOrder,
    payMethodId: String?,
    payPassword: String?,
    batchBuyId: String?,
    foldContainsNonEpay: Boolean,
    batchId: String?,
    payChannelValue: PayMethodInfo.ChannelValue?,
    steamId: String?
): BillOrderRequest = BillOrderRequest(
    game = sellOrder.game,
    sellOrderId = sellOrder.id,
    price = sellOrder.price,
    payMethodId = payMethodId.orEmpty(),
    couponId = null,
    payPassword = payPassword,
    passwordToken = null,
    batchMode = true,
    batchBuyId = batchBuyId,
    foldContainsNonEpay = foldContainsNonEpay,
    batchId = batchId,
    payChannelValue = payChannelValue,
    buyForAuctionBuyout = false,
    isAuctionBuy = false,
    steamId = steamId.orEmpty()
)
