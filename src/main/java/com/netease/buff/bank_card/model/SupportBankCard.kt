package com.netease.buff.bank_card.model

import com.squareup.moshi.Json

/**
 * A bank whose cards can be bound, as the supported-bank list shows it, grouped under the first
 * letter of its name.
 */
data class SupportBankCard(
    @Json(name = "bank_id") val bankId: String,
    @Json(name = "bank_name") val bankName: String,
    @Json(name = "icon") val iconUrl: String? = null,
    @Json(name = "group") val groupName: String = ""
) {
    /** Whether this bank is the first of its letter group, so its row shows the letter. */
    @Transient
    var showGroupName: Boolean = false
}
