package com.netease.buff.discovery.publish.tool.model

import app.like.CurrencyFormatter
import app.paging.UniqueIdProvider
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json

/**
 * A goods item picked for a post: the goods, the asset it was shown with (posts read from the
 * server) or the price it was picked at (the goods picker).
 */
data class SelectedGoodsItem(
    @Json(name = "goods") val goods: Goods,
    @Json(name = "price") val price: String? = null,
    @Json(name = "asset_id") val assetId: String? = null,
) : UniqueIdProvider {

    /** One entry per goods: the picker rejects a goods already picked. */
    override val uniqueId: String get() = goods.id

    /** The price in the user's currency, or empty when none was picked. */
    val priceText: String get() = price?.let { CurrencyFormatter.formatPriceStringAsCurrency(it) } ?: ""
}
