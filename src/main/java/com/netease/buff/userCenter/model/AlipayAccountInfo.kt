package com.netease.buff.userCenter.model

import com.squareup.moshi.Json

/**
 * The user's Alipay account, as the recharge and withdraw pages show it.
 */
data class AlipayAccountInfo(
    @Json(name = "name") val displayName: String = ""
) : PaymentAccount
