/*
 * Holds one sell order's bargain settings as they are read from or written to JSON: six required
 * identity and price strings plus an asset, and six optional fields for the bargain flag, reserve
 * prices, goods, coupon and owner. The companion factories build an item from a SellOrder or a
 * BargainingGoods together with the bargain options the caller chose. isValid checks the required
 * fields through FieldValidator.
 */
package com.netease.buff.market.model.bargains

import app.paging.UniqueIdProvider
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ui.dialog.FieldValidator
import ue.UniqueIdentifiable

/**
 * Moshi codegen pairs this class with BargainSettingItemJsonAdapter: the six fields without
 * defaults must be present in JSON, while the six defaulted ones may be absent.
 */
@JsonClass(generateAdapter = true)
data class BargainSettingItem(
    @Json(name = "appid")
    val appId: String,
    @Json(name = "game")
    val game: String,
    @Json(name = "goods_id")
    val goodsId: String,
    @Json(name = "sell_order_id")
    val sellOrderId: String,
    @Json(name = "asset_info")
    val assetInfo: AssetInfo,
    @Json(name = "price")
    val price: String,
    @Json(name = "allow_bargain")
    val allowBargainRaw: Boolean? = null,
    @Json(name = "reserve_price")
    val reservePrice: String? = null,
    @Json(name = "min_reserve_price")
    val minReservePrice: String? = null,
    @Json(name = "goods")
    val goods: Goods? = null,
    @Json(name = "fee_discount_coupon_id")
    val feeDiscountCouponId: String? = null,
    @Json(name = "user_steamid")
    val userSteamId: String? = null
) : UniqueIdentifiable, UniqueIdProvider {

    companion object {

        /**
         * Copies identity, asset, coupon id and owner from the order, but takes price and goods
         * from the caller rather than from the order.
         */
        fun fromSellOrder(
            sellOrder: SellOrder, allowBargain: Boolean, minReservePrice: String?, reservePrice: String?,
            marketGoods: Goods?, price: String
        ): BargainSettingItem {
            return BargainSettingItem(
                sellOrder.appId,
                sellOrder.game,
                sellOrder.goodsId,
                sellOrder.id,
                sellOrder.assetInfo,
                price, allowBargain, reservePrice, minReservePrice, marketGoods,
                sellOrder.getFeeDiscountCouponInfo().id,
                sellOrder.userSteamid
            )
        }

        /**
         * As [fromSellOrder], for a row of the selling panel that knows the goods only by its
         * [goodsName]: the goods of [sellOrder] when it carries them, else goods named so.
         */
        fun create(
            sellOrder: SellOrder, allowBargain: Boolean, minReservePrice: String?, reservePrice: String?,
            goodsName: String, price: String
        ): BargainSettingItem = fromSellOrder(
            sellOrder, allowBargain, minReservePrice, reservePrice,
            sellOrder.goods ?: Goods(sellOrder.appId, sellOrder.game, sellOrder.goodsId, "", goodsName, goodsName), price
        )

        /**
         * Unlike fromSellOrder, price and goods come from the bargaining goods itself, and its id
         * becomes sellOrderId. A missing fee discount coupon leaves feeDiscountCouponId null.
         */
        fun fromBargainingGoods(
            goods: BargainingGoods, allowBargain: Boolean, minReservePrice: String?, reservePrice: String?
        ): BargainSettingItem {
            return BargainSettingItem(
                goods.appId,
                goods.game,
                goods.goodsId,
                goods.id,
                goods.assetInfo,
                goods.price, allowBargain, reservePrice, minReservePrice, goods.goods,
                goods.getFeeDiscountCoupon()?.id,
                goods.userSteamId
            )
        }
    }

    /**
     * An absent flag counts as allowed: null and true give true, and only an explicit false gives
     * false.
     */
    val isAllowBargain: Boolean
        get() {
            return allowBargainRaw != false
        }

    /**
     * The checks run left to right and stop at the first failure, so assetInfo's own check runs
     * only after appId passes. Optional fields are never checked.
     */
    override fun isValid(): Boolean {
        return with(FieldValidator) {
            checkField("appId", appId) &&
                    assetInfo.isValid() &&
                    checkField("game", game) &&
                    checkField("sell_order_id", sellOrderId) &&
                    checkField("goods_id", goodsId) &&
                    checkField("price", price)
        }
    }

    /**
     * Keyed by sell order, so two items built for the same order report the same unique id.
     */
    override val uniqueId: String
        get() = sellOrderId

    /**
     * A null or unparsable string falls back to 0.0. For example, "12.5" gives 12.5, while null or
     * "abc" gives 0.0.
     */
    val minReservePriceAsDouble: Double
        get() {
            return minReservePrice?.toDoubleOrNull() ?: 0.0
        }
}
