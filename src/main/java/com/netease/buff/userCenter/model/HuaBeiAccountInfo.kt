package com.netease.buff.userCenter.model

import com.squareup.moshi.Json

/**
 * The user's HuaBei (Alipay credit) account, with the notice the recharge page shows for it.
 */
data class HuaBeiAccountInfo(
    @Json(name = "name") val displayName: String = "",
    @Json(name = "special_notice") val specialNotice: String? = null,
    @Json(name = "special_notice_detail") val specialNoticeDetail: String? = null
) : PaymentAccount
