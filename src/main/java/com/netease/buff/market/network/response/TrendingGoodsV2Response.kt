package com.netease.buff.market.network.response

import android.graphics.Color
import api.BaseResponse
import app.paging.PageInfo
import com.squareup.moshi.Json

/**
 * A page of a trending board (`/api/market/goods/price_incr_leaderboard/v2`): goods with how far
 * they moved over the chosen period.
 */
class TrendingGoodsV2Response(
    @Json(name = "data") val data: Data
) : BaseResponse(), PageInfo.Pageable<TrendingGoodsV2Response.Item> {

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<Item> get() = data.items

    data class Data(
        @Json(name = "items") val items: List<Item>,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "total_page") val totalPage: Int = 1
    )

    /**
     * A goods on the board; [count] is the signed number of trend icons: positive for rising,
     * negative for dropping.
     */
    data class Item(
        @Json(name = "goods_id") val goodsId: String,
        @Json(name = "goods") val goods: TrendingGoods,
        @Json(name = "count") val count: Int = 0
    )

    data class TrendingGoods(
        @Json(name = "id") val id: String,
        @Json(name = "game") val game: String,
        @Json(name = "name") val name: String,
        @Json(name = "icon_url") val iconUrl: String,
        @Json(name = "sell_min_price") val price: String? = null,
        @Json(name = "rarity_color") val rarityColorText: String? = null
    ) {
        /** The rarity colour as a colour int; null when the goods has none. */
        val rarityColor: Int?
            get() = rarityColorText?.takeIf { it.isNotBlank() }?.let { Color.parseColor(if (it.startsWith("#")) it else "#$it") }
    }
}
