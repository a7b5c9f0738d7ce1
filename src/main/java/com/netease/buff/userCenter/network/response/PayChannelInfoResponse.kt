package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.model.PayMethodInfo
import com.squareup.moshi.Json

/**
 * The channels (bank cards and the like) a pay method can pay through, with the offer for binding
 * a new card.
 */
data class PayChannelInfoResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "channels") val channels: List<PayMethodInfo.PayChannel> = emptyList(),
        @Json(name = "bind_card_coupon_notice") val bindCardCouponNotice: BindCardCouponNotice? = null,
        /** Where the channel row's link leads, if it has one. */
        @Json(name = "entry") val entry: Entry? = null
    )

    /**
     * The notice of a coupon for binding a card. Once the user hid it, it stays hidden for
     * [expireSeconds].
     */
    data class BindCardCouponNotice(
        @Json(name = "enabled") val enabled: Boolean = false,
        @Json(name = "expire_seconds") val expireSeconds: Long = 0
    )
}
