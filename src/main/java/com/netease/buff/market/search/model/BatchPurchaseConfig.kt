/*
 * Models the batch purchase config: a nullable list of rules read from "filter_to_pay_preview".
 * Each rule names a filter key with its values and a preview key with an untyped preview value,
 * and may carry Long bounds under app_v_min and app_v_max.
 */
package com.netease.buff.market.search.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BatchPurchaseConfig(
        @Json(name = "filter_to_pay_preview")
        val filterToPayPreviewArgs: List<FilterToPayPreviewRule>? = null
) {

    @JsonClass(generateAdapter = true)
    data class FilterToPayPreviewRule(
            @Json(name = "filter_key")
            val filterKey: String,
            @Json(name = "filter_value")
            val filterValues: List<String>?,
            @Json(name = "preview_key")
            val previewKey: String,
            @Json(name = "preview_value")
            val previewValue: Any?,
            @Json(name = "app_v_min")
            val versionMin: Long? = null,
            @Json(name = "app_v_max")
            val versionMax: Long? = null
    )
}
