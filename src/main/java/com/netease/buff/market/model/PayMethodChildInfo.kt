package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * One sub-option of a pay method (for example, whether the balance is used first), shown in the
 * list that opens from the pay method's row.
 */
data class PayMethodChildInfo(
    @Json(name = "icon") val iconUrl: String? = null,
    @Json(name = "title") val title: String,
    @Json(name = "message") val message: String? = null,
    @Json(name = "target") val target: Target
) {
    /**
     * What picking this option selects: another pay method, or for the delayed buy-order payment
     * a balance mode.
     */
    data class Target(
        @Json(name = "pay_method") val targetPayMethodId: String? = null,
        @Json(name = "balance_first_use") val balanceMode: String? = null
    )
}
