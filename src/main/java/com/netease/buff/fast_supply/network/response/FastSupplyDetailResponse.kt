package com.netease.buff.fast_supply.network.response

import api.BaseResponse
import app.paging.PageInfo
import app.paging.UniqueIdProvider
import com.netease.buff.market.model.AssetInfo
import com.squareup.moshi.Json

/**
 * One page of the items of a fast supply (`/api/market/fast_supply/detail`), with the supply's
 * summary.
 */
class FastSupplyDetailResponse(@Json(name = "data") val data: Detail) : BaseResponse(), PageInfo.Pageable<FastSupplyDetailResponse.Item> {

    fun detail(): Detail = data

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<Item> get() = data.items

    class Detail(
        @Json(name = "items") val items: List<Item> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "stats") val stats: Stats? = null,
    ) {
        fun stats(): Stats? = stats
    }

    /**
     * The supply's summary: of [totalCount] items, [successCount] were sold and
     * [pendingCount] wait for their trade offer; [income] is what the sold ones brought.
     */
    data class Stats(
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "success_count") val successCount: Int = 0,
        @Json(name = "pending_count") val pendingCount: Int = 0,
        @Json(name = "income") val income: String = "0",
    )

    /** One item of the supply: its goods, the price it went for and its state. */
    data class Item(
        @Json(name = "id") val id: String,
        @Json(name = "name") val name: String = "",
        @Json(name = "icon_url") val iconUrl: String? = null,
        @Json(name = "asset_info") val assetInfo: AssetInfo? = null,
        @Json(name = "price") val price: String = "0",
        @Json(name = "state_text") val stateText: String? = null,
    ) : UniqueIdProvider {
        override val uniqueId: String get() = id
    }
}
