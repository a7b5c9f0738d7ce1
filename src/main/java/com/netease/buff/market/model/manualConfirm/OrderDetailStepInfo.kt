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
        @Json(name = "key") val key: StepType? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "notice") val notice: OrderDetailStepInfoNotice? = null,
        @Json(name = "extra_actions") val extraActions: List<OrderDetailPageButtonInfo> = ArrayList(),
        @Json(name = "partner_steam_info") var partnerSteamInfo: P2PTradePartnerSteamInfo? = null,
        @Json(name = "screenshotinfo") val settlingSteamInfo: OrderDetailSteamQuickInfo? = null,
        @Json(name = "image") val image: Image? = null
) {
    enum class StepType(override val id: String) : Identifiable<String> {
        @Json(name = "send_trade_offer") SEND_TRADE_OFFER("send_trade_offer"),
        @Json(name = "confirm_trade_offer") CONFIRM_TRADE_OFFER("confirm_trade_offer"),
        @Json(name = "confirm_delivered") CONFIRM_DELIVERED("confirm_delivered"),
        @Json(name = "upload_settle_image") UPLOAD_SETTLE_IMAGE("upload_settle_image"),
        @Json(name = "confirm_not_delivered") CONFIRM_NOT_DELIVERED("confirm_not_delivered"),
        @Json(name = "accept_trade_offer") ACCEPT_TRADE_OFFER("accept_trade_offer"),
        @Json(name = "confirm_received") CONFIRM_RECEIVED("confirm_received"),
        @Json(name = "confirm_not_received") CONFIRM_NOT_RECEIVED("confirm_not_received"),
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

        /** Same as [ratio]. */
        val aspectRatio: Float get() = ratio
    }


    /**
     * title and color are required. Only content may be missing.
     */
    @JsonClass(generateAdapter = true)
    data class OrderDetailStepInfoNotice(
            @Json(name = "title") val title: String,
            @Json(name = "content") val content: String? = null,
            @Json(name = "tint_color") val color: String) {
        /** Same as [title]. */
        val text: String get() = title

        /** Same as [content]. */
        val subText: String? get() = content
    }

    // The settle image upload step starts collapsed
    @Json(ignore = true)
    var expanable = key != StepType.UPLOAD_SETTLE_IMAGE

    var tag: String? = null

    /**
     * Converted on each access, so a refreshed [partnerSteamInfo] shows. It is null whenever
     * partnerSteamInfo is null.
     */
    val partnerSteamInfoDisplay: P2PTradePartnerSteamInfoDisplay?
        get() = partnerSteamInfo?.toDisplay()

    /** The kind of the step, same as [key]. */
    val type: StepType? get() = key

    /** The hint on the trade offer the buyer accepts in this step. */
    @Json(name = "trade_offer_hint")
    var tradeOfferHint: String? = null

    /** The step's number in the flow ("1", "2", ...), when the server numbers it. */
    @Json(name = "serial_number")
    var serialNumber: String? = null

    /** Same as [extraActions]. */
    val extraButtons: List<OrderDetailPageButtonInfo> get() = extraActions

    /** The page the step's "more" link opens, same as [help]. */
    val moreUrl: String? get() = help

    /** Same as [content]. */
    val subTitle: String? get() = content
}
