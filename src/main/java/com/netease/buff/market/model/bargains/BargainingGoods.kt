/*
 * Models a listed item with the bargain offers made on it, read from JSON through a generated
 * Moshi adapter. The bargains list is mutable, and getTopBargain, getTopBargainCreatedAt and
 * updateSummary first prune it in place. The nested response hands that same list to paging as a
 * single page. The goods field starts as null and is read only when the title is built.
 */
package com.netease.buff.market.model.bargains

import android.text.SpannableStringBuilder
import app.like.CurrencyFormatter
import app.paging.PageInfo
import app.paging.UniqueIdProvider
import com.netease.buff.market.model.AssetExtraRemark
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.FeeDiscountCouponInfo
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ui.dialog.FieldValidator
import api.BaseResponse
import ue.UniqueIdentifiable
import util.appendText
import util.parsePrice

@JsonClass(generateAdapter = true)
data class BargainingGoods(
    @Json(name = "appid") val appId: String,
    @Json(name = "allow_bargain") val allowBargainRaw: Boolean?,
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "asset_extra") val assetExtraRemark: AssetExtraRemark? = null,
    @Json(name = "bargains") val bargains: MutableList<Bargain>,
    @Json(name = "created_at") val createdAtSeconds: Long,
    @Json(name = "fee") val fee: String,
    @Json(name = "game") val game: String,
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "id") val id: String,
    @Json(name = "mode") val mode: String,
    @Json(name = "price") val price: String,
    @Json(name = "history_highest_bargain_price") val historyHighestBargainPrice: String? = null,
    @Json(name = "state_text") val stateText: String,
    @Json(name = "coupon_infos") val couponInfos: List<Map<String, Any>>? = null,
    @Json(name = "user_steamid") val userSteamId: String? = null
) : UniqueIdentifiable, UniqueIdProvider {

    /**
     * A null allow_bargain counts as allowed, and only an explicit false turns bargaining off. The
     * value is computed once, when the object is constructed.
     */
    val isAllowBargain: Boolean = allowBargainRaw != false

    override val uniqueId: String
        get() = id

    override fun isValid(): Boolean {
        // Each listed field and assetInfo must pass. Fields such as fee, mode, createdAtSeconds
        // and couponInfos are not checked here.
        return FieldValidator.checkField("appId", this.appId) && assetInfo.isValid() && FieldValidator.checkList("bargains", this.bargains) && FieldValidator.checkField("game", this.game) && FieldValidator.checkField("goods_id", this.goodsId) && FieldValidator.checkField("id", this.id) && FieldValidator.checkField("price", this.price) && FieldValidator.checkField("state_text", this.stateText)
    }

    @Json(name = "__android_goods")
    var goods: Goods? = null

    /**
     * Builds two lines: the goods name, which is empty when goods is null, then the parsed price
     * formatted as dual currency.
     */
    fun buildDisplayTitle(): CharSequence {
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.appendText(goods?.name ?: "")
        stringBuilder.appendText("\n")
        stringBuilder.appendText(CurrencyFormatter.formatDualCurrency(price.parsePrice()))
        return stringBuilder
    }

    fun removeInvalidBargains() {
        // Bargains without a creation time are dropped
        this.bargains.removeAll { it.createdAtSeconds == 0L }
    }

    /**
     * Items is the live bargains list, not a copy. PageInfo receives the list size followed by 1,
     * 1.
     */
    class WrapperResponse(@Json(name = "data") val data: BargainingGoods) : BaseResponse(), PageInfo.Pageable<Bargain> {
        /**
         * Always reports valid, whatever data holds.
         */
        override fun isValid(): Boolean {
            return true
        }

        override val items: List<Bargain> get() {
            return data.bargains
        }

        override val pageInfo: PageInfo
            get() = PageInfo(data.bargains.size, 1, 1)
    }

    /**
     * Passes the raw coupon maps, possibly null, straight to FeeDiscountCouponInfo.
     */
    fun getFeeDiscountCoupon(): FeeDiscountCouponInfo? {
        return FeeDiscountCouponInfo.fromCouponInfos(couponInfos)
    }

    /**
     * Pruning first means zero-time bargains are never chosen, and the result is null once the
     * list is empty. For example, with two bargains at equal price created at 100 and 50, the one
     * created at 50 is returned.
     */
    fun getTopBargain(): Bargain? {
        removeInvalidBargains()
        return bargains.maxWithOrNull(::compareBargains)
    }

    /** Seconds until the last of the goods' bargains expires; 0 when none is left. */
    val timeLeft: Long
        get() = (bargains.maxOfOrNull { it.expireTimeLeft() } ?: 0L) / 1000

    /** Brings the summary (top bargain, count) up to date after [bargains] changed: drops invalid ones. */
    fun updateSummary() {
        removeInvalidBargains()
    }

    fun getTopBargainCreatedAt(): Long {
        // Gives 0 when no bargain remains after pruning.
        return getTopBargain()?.createdAtSeconds ?: 0L
    }

    companion object {
        /**
         * Orders by price; on equal prices the creation time comparison is reversed, so the bargain
         * made first ranks higher and is the one maxWithOrNull picks.
         */
        private fun compareBargains(x: Bargain, y: Bargain): Int {
            // Prices are compared as parsed values, not as text.
            val priceDiff = x.price.parsePrice().compareTo(y.price.parsePrice())
            return if (priceDiff == 0)
                y.createdAtSeconds.compareTo(x.createdAtSeconds)
            else
                priceDiff
        }
    }
}
