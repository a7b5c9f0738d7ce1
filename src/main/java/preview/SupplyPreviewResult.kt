package preview

import com.netease.buff.buyOrder.network.response.MarketBuyOrderSupplyPreviewResponse

/**
 * The outcome of one supply preview (the backpack's, or one Steam account's inventory, [steamId]):
 * [data] is empty on failure; [message] is the error to show, if any; [isPending] tells that the
 * source may still hold items to supply (its failure was not a ban).
 */
data class SupplyPreviewResult(
    val success: Boolean,
    val message: String = "",
    val steamId: String?,
    val data: MarketBuyOrderSupplyPreviewResponse.Data,
    val isPending: Boolean
)
