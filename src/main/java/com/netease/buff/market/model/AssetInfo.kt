package com.netease.buff.market.model

import appcontext.AppContextHolder
import com.netease.buff.R
import com.squareup.moshi.Json
import cw.Validator

/**
 * 一件 Steam 资产（库存物品）的标识与附加信息
 *
 * @property assetId Steam 资产 id
 * @property goodsId 对应的商品 id
 * @property paintWear 磨损度
 * @property extraInfo 贴纸、宝石、检视图等附加信息
 * @property folded 在列表中折叠显示
 * @property tradableCooldown 交易冷却说明；没有冷却时为空
 * @property couponId the fee discount coupon used when this asset is sold or supplied; null for none
 */
data class AssetInfo(
    @Json(name = "appid") val appId: String,
    @Json(name = "contextid") val contextId: String,
    @Json(name = "assetid") val assetId: String,
    @Json(name = "classid") val classId: String,
    @Json(name = "instanceid") val instanceId: String,
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "paintwear") val paintWear: String? = null,
    @Json(name = "info") val extraInfo: AssetExtraInfo? = null,
    @Json(ignore = true) val folded: Boolean = false,
    @Json(name = "tradable_cooldown") val tradableCooldown: String? = null,
    @Json(name = "coupon_id") val couponId: String? = null
) {
    /** The asset is in a Steam trade cooldown and can't be traded yet. */
    val isTradeLocked: Boolean get() = !tradableCooldown.isNullOrBlank()

    /** The game of the asset's app. */
    val game: String get() = app.game.GameConfig.findGameByAppId(appId).id

    /** Same as [extraInfo]. */
    val extras: AssetExtraInfo? get() = extraInfo

    /** The paint wear as the server sends it (a decimal); null when the asset has none. */
    val wearText: String? get() = paintWear

    /** The paint wear after its label, as the asset views show it. */
    val wearTextWithPrefix: String? get() = paintWear?.let { wearPrefix + it }

    /** The short label of the asset in a row: its paint wear after its label; null without one. */
    val label: String? get() = wearTextWithPrefix

    companion object {
        /** The label put before a paint wear value. */
        val wearPrefix: String get() = AppContextHolder.get().getString(R.string.asset_wear_prefix)
    }

    fun isValid(): Boolean = Validator.checkString("appid", appId)
        && Validator.checkString("assetid", assetId)
        && Validator.checkString("goods_id", goodsId)
}
