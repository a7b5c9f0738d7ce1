package viewmodel

import androidx.lifecycle.ViewModel
import com.netease.buff.buyOrder.model.MarketBuyOrderSupplyPreviewItem
import com.netease.buff.buyOrder.network.response.BuyOrderSupplyFeeResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.network.response.BillOrdersResponse
import order.OrderMode
import request.BuyOrderSupplyFeeRequest
import request.BuyOrderSupplyRequest

/**
 * The requests of the supply page: supplying the picked items to a buy order, and the fee for it.
 */
class MarketGoodsSupplyViewModel : ViewModel() {

    /**
     * Supplies [assets] to [buyOrder] at its price: from the backpack in [OrderMode.AUTO], else
     * from the Steam inventory of [steamId]. Answers the bill orders made.
     */
    suspend fun supply(buyOrder: BuyOrder, orderMode: OrderMode, assets: List<AssetInfo>, steamId: String?): ValidatedResult<BillOrdersResponse> {
        val manual = orderMode != OrderMode.AUTO
        return BuyOrderSupplyRequest(buyOrder.game, buyOrder.id, buyOrder.price, assets, manual, steamId).call()
    }

    /**
     * The fee for supplying [items] to [buyOrder] with the coupons [couponIds]; on failure
     * [onLoadFail] hears the message and the fee is zero.
     */
    suspend fun fetchSupplyFee(
        buyOrder: BuyOrder,
        items: List<MarketBuyOrderSupplyPreviewItem>,
        couponIds: List<String>,
        onLoadFail: (String) -> Unit
    ): BuyOrderSupplyFeeResponse.Fee {
        return when (val result = BuyOrderSupplyFeeRequest(buyOrder.game, buyOrder.id, buyOrder.price, items.size, couponIds).call()) {
            is OkResult -> result.data.data
            is MessageResult -> {
                onLoadFail(result.message)
                BuyOrderSupplyFeeResponse.Fee()
            }
        }
    }
}
