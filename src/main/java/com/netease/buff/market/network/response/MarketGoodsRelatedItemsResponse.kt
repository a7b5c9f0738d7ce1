package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsTag
import com.squareup.moshi.Json

/**
 * The goods of a CS2 container or collection (`/api/market/csgo_container`), and the container
 * goods itself (a case or a collection package) when it is sold on the market.
 */
class MarketGoodsRelatedItemsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    override fun isValid(): Boolean = data.items.all { it.goods.isValid() }

    /**
     * @property hasSpecialItem the list ends with the special item of the container (a knife or
     * gloves entry), shown as the container goods.
     */
    data class Data(
        @Json(name = "items") val items: List<RelatedGoods>,
        @Json(name = "has_special_item") val hasSpecialItem: Boolean = false,
        @Json(name = "container_goods") val container: ContainerGoods? = null
    ) {
        fun containerGoods(): ContainerGoods? = container
    }

    /**
     * A goods of the container: its lowest sell price [price], its highest buy price
     * [referencePrice] and its rarity [tag] with the rarity colour [tagColor] (an ARGB number).
     */
    data class RelatedGoods(
        @Json(name = "goods_id") val goodsId: String,
        @Json(name = "goods") val goods: Goods,
        @Json(name = "name") val name: String,
        @Json(name = "sell_min_price") val price: String = "",
        @Json(name = "buy_max_price") val referencePrice: String = "",
        @Json(name = "tag") val tag: GoodsTag? = null,
        @Json(name = "tag_color") val tagColor: Long? = null
    ) {
        val uniqueId: String get() = goodsId
    }

    /** The container goods (or a collection) as sold on the market. */
    data class ContainerGoods(
        @Json(name = "id") val id: String? = null,
        @Json(name = "appid") val appId: String = "730",
        @Json(name = "name") val name: String = "",
        @Json(name = "market_hash_name") val marketHashName: String = "",
        @Json(name = "icon_url") val iconUrl: String = "",
        @Json(name = "sell_min_price") val price: String? = null,
        @Json(name = "sell_reference_price") val refPrice: String? = null
    ) {
        fun marketHashName(): String = marketHashName

        fun iconUrl(): String = iconUrl

        fun name(): String = name

        fun refPriceValue(): String? = refPrice
    }
}
