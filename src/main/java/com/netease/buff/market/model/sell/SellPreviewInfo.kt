package com.netease.buff.market.model.sell

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json

/**
 * One item of a selling preview: the asset (or its existing [sellOrder] when the price changes)
 * with the prices the server suggests. [goodsInfo] and [groupKeyData] are bound from the
 * preview's maps (see `SellingPreviewResponse.validateSellingItems`).
 */
data class SellPreviewInfo(
    @Json(name = "asset_info") val assetInfo: AssetInfo? = null,
    /** The asset when it is locked in a trade and has no asset info of its own. */
    @Json(name = "locked_item_info") val lockedItemInfo: LockedItemInfo? = null,
    /** The asset's details (wear, stickers, ...) the preview shows; required. */
    @Json(name = "asset_detail") val assetDetail: Map<String, Any?>? = null,
    @Json(name = "group_key") val groupKey: String = "",
    @Json(name = "sell_order") val sellOrder: SellOrder? = null,
    @Json(name = "sell_reference_price") val sellReferencePrice: String = "",
    @Json(name = "quick_price") val quickPrice: String = "",
    @Json(name = "reserve_price") val reservePrice: String? = null,
    @Json(name = "min_reserve_price") val minReservePrice: String? = null,
    @Json(name = "sell_min_price") val sellMinPrice: String? = null,
    @Json(name = "buy_max_price") val buyMaxPrice: String? = null,
    @Json(name = "item_warning_tip") val itemWarningTip: String? = null,
    /** The price to list at, when the server fixes one (e.g. the fast auction). */
    @Json(name = "price") val price: String? = null,
    @Json(name = "is_sellable") val isSellable: Boolean = true,
    @Json(name = "is_rentable") val isRentable: Boolean = false,
    @Json(name = "watermark_price") val waterMarkPrice: Double? = null,
    @Json(name = "auction_preview_info") val auctionPreviewInfo: AuctionPreviewInfo? = null,
    /** The item's listing state (see `ListingPreviewState`), when it has one, and its text. */
    @Json(name = "state") val state: String? = null,
    @Json(name = "state_text") val stateText: String? = null,
    /** The goods is new on the market: it has a reference price but no sell orders yet. */
    @Json(name = "is_new_listing") val isNewListing: Boolean = false
) {
    /** The goods of the asset. */
    @Transient
    var goodsInfo: MarketGoods? = null

    /** What the item's group shares. */
    @Transient
    var groupKeyData: SellingItemGroupData? = null

    /** Same as [goodsInfo]. */
    val goods: MarketGoods? get() = goodsInfo

    /** A preview item needs an asset, in trade or not. */
    val isValid: Boolean get() = assetInfo != null || lockedItemInfo != null

    /** A locked asset: only its goods are known. */
    data class LockedItemInfo(@Json(name = "goods_id") val goodsId: String)
}
