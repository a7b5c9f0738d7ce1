/*
 * Rent-state step of a bill order, with its texts and an optional timeout.
 */
package com.netease.buff.market.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BillOrderRentStateProcess(
    @Json(name = "state") val state: String,
    @Json(name = "right_text") val rightText: String?,
    @Json(name = "text") val stateText: String,
    @Json(name = "sub_text") val subStateText: String?,
    @Json(name = "timeout") val timeoutSeconds: Long?
) {
  /**
   * Appends stateText directly after the id with no separator, e.g. "12" and "Paid" give "12Paid".
   */
  fun concatStateText(billOrderId: String) = "$billOrderId$stateText"
}
