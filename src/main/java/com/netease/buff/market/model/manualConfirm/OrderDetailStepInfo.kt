package com.netease.buff.market.model.manualConfirm

import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable

/**
 * Both button lists default to empty rather than null. buttons is mutable, so the list can be
 * changed after parsing.
 */
@JsonClass(generateAdapter = true)
data class OrderDetailStepInfo(
        @Json(name = "buttons") val buttons: MutableList<OrderDetailPageButtonInfo> = ArrayList(),
        @Json(name = "content") val content: String? = null,
        @Json(name = "help") val help: String? = null,
        @Json(name = "key") val key: StepKey? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "notice") val notice: OrderDetailStepInfoNotice? = null,
        @Json(name = "extra_actions") val extraActions: List<OrderDetailPageButtonInfo> = ArrayList(),
        @Json(name = "partner_steam_info") val partnerSteamInfo: P2PTradePartnerSteamInfo? = null,
        @Json(name = "screenshotinfo") val settlingSteamInfo: OrderDetailSteamQuickInfo? = null,
        @Json(name = "image") val image: Image? = null
) {
    enum class StepKey(override val id: String) : Identifiable<String> {
        SEND_TRADE_OFFER("send_trade_offer"),
        CONFIRM_TRADE_OFFER("confirm_trade_offer"),
        CONFIRM_DELIVERED("confirm_delivered"),
        UPLOAD_SETTLE_IMAGE("upload_settle_image"),
        CONFIRM_NOT_DELIVERED("confirm_not_delivered"),
        ACCEPT_TRADE_OFFER("accept_trade_offer"),
        CONFIRM_RECEIVED("confirm_received"),
        CONFIRM_NOT_RECEIVED("confirm_not_received"),
    }

    @JsonClass(generateAdapter = true)
    data class Image(
            @Json(name = "url") val url: String,
            @Json(name = "width") val width: Int,
            @Json(name = "height") val height: Int) {
        /**
         * Kept out of JSON. It is width over height, e.g. 300x200 gives 1.5. A height of 0 yields
         * 1 instead of dividing by zero.
         */
        @Json(ignore = true)
        val ratio: Float = if (height == 0) 1f else width.toFloat() / height
    }


    /**
     * title and color are required. Only content may be missing.
     */
    @JsonClass(generateAdapter = true)
    data class OrderDetailStepInfoNotice(
            @Json(name = "title") val title: String,
            @Json(name = "content") val content: String? = null,
            @Json(name = "tint_color") val color: String)

    // The settle image upload step starts collapsed
    @Json(ignore = true)
    var expanable = key != StepKey.UPLOAD_SETTLE_IMAGE

    var tag: String? = null

    /**
     * Converted on first access and cached. It is null whenever partnerSteamInfo is null.
     */
    val partnerSteamInfoDisplay: P2PTradePartnerSteamInfoDisplay? by lazy {
        partnerSteamInfo?.toDisplay()
    }
}
