package com.netease.buff.tradeUpContract.model

import com.netease.buff.market.model.BasicUser
import com.squareup.moshi.Json

/** The author of a contract. */
data class TradeUpContractUserInfo(
    @Json(name = "user") val user: BasicUser? = null
) {
    /** The author's user id, null without a user. */
    val userId: String? get() = user?.id
}
