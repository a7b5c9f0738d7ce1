package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The preview of cancelling a sold or rented-out order before delivery: the [Preview.tip] to show
 * before the user confirms.
 */
class BillOrderCancelPreviewResponse(
    @Json(name = "data") val preview: Preview
) : BaseResponse() {

    data class Preview(
        @Json(name = "tip") val tip: String? = null
    )
}
