package com.netease.buff.market_goods.network.response

import api.BaseResponse
import com.netease.buff.core.model.config.PromptTextConfig
import com.squareup.moshi.Json

/**
 * The time ranges the price history can be shown over, and a [Data.hint] shown under them.
 */
class PriceHistoryFiltersResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "options") val options: List<Option>? = null,
        @Json(name = "hint") val hint: String? = null
    )

    /**
     * A range of [value] days. A [locked] range is not open to this user; [prompt] then says why
     * and how to open it.
     */
    data class Option(
        @Json(name = "value") val value: Int,
        @Json(name = "text") val text: String,
        @Json(name = "locked") val locked: Boolean = false,
        @Json(name = "prompt") val prompt: PromptTextConfig? = null
    )
}
