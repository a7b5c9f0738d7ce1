package com.netease.buff.buyOrder.network.response

import api.BaseResponse
import com.netease.buff.buyOrder.model.MarketBuyOrderSupplyPreviewItem
import com.squareup.moshi.Json

/**
 * What the user could supply to one buy order: the items of the backpack or of a Steam inventory
 * that match it, and which of them may be supplied now.
 */
data class MarketBuyOrderSupplyPreviewResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    /**
     * @property items the matching items, supplyable or not
     * @property supplyableAssetIds the asset ids of [items] that may be supplied
     * @property manualP2P whether a manual supply goes through a P2P trade offer
     */
    data class Data(
        @Json(name = "items") val items: List<MarketBuyOrderSupplyPreviewItem> = emptyList(),
        @Json(name = "supplyable_assetids") val supplyableAssetIds: List<String> = emptyList(),
        @Json(name = "manual_p2p") val manualP2P: Boolean = false
    )

    companion object {
        /** No items: what a failed preview stands for. */
        fun emptyData(): Data = Data()
    }
}
