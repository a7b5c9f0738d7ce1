package com.netease.buff.market.model.auction

import app.market.request.OrderPayKind
import app.pay.OrderPayment
import com.netease.buff.market.model.PayInfo
import com.squareup.moshi.Json

/**
 * An auction listing just created: its seller's deposit is paid as the order [id] with
 * [payMethod].
 */
data class AuctionListing(
    @Json(name = "id") override val id: String,
    @Json(name = "pay_method") val payMethod: String? = null
) : PayInfo by OrderPayment(OrderPayKind.AUCTION_LISTING, id, payMethod)
