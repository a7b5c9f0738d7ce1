package com.netease.buff.buyOrder.model

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.TagColorMode
import com.squareup.moshi.Json

/**
 * One item of a supply preview: the asset, why it can't be supplied (when it can't) and the
 * reminder the server puts on it (a price far below the market's). [goods] and [supplyable] are
 * filled in by the supply page from the buy order's goods and the preview's supplyable ids.
 *
 * @property feeDiscountCoupon the fee discount coupon the server picked for supplying this item
 * @property highlightIndex the index of the goods tag the card leaves out; -1 for none
 */
data class MarketBuyOrderSupplyPreviewItem(
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "icon_url") val iconUrl: String? = null,
    @Json(name = "unavailable_reason") val unavailableReason: String? = null,
    @Json(name = "has_reminder") val hasReminder: Boolean = false,
    @Json(name = "reminder_text") val reminderText: String? = null,
    @Json(name = "tag_text") val tagText: String? = null,
    @Json(name = "rent_in") val rentIn: Boolean? = null,
    @Json(name = "remark") val remark: String? = null,
    @Json(name = "fee_discount_coupon") val feeDiscountCoupon: FeeDiscountCoupon? = null,
    @Json(name = "highlight_index") val highlightIndex: Int = -1
) {
    @Transient
    var goods: MarketGoods? = null

    @Transient
    var supplyable: Boolean = false

    /** How the card colours its tags, by the goods' game. */
    val tagColorMode: TagColorMode
        get() = TagColorMode.fromGame(goods?.game ?: "")

    /** The goods' tags as the card [view] shows them, fitted to its width; empty before [goods] is set. */
    fun tagsFor(view: AssetView): List<Pair<String, Int>> {
        val goods = goods ?: return emptyList()
        return GoodsTag.buildTagLabels(
            goods.game, goods.goodsInfo.info.tags, assetInfo, cdText = reminderText, colorBarColor = null,
            endTag = null, ribbon = null, assetViewForMeasure = view
        )
    }

    /** A coupon that lowers the fee: [id] to send with the supply, [label] to show on the card. */
    data class FeeDiscountCoupon(
        @Json(name = "id") val id: String,
        @Json(name = "label") val label: String? = null
    )
}
