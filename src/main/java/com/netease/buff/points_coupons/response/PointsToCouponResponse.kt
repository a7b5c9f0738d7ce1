package com.netease.buff.points_coupons.response

import api.BaseResponse
import com.netease.buff.core.model.config.PromptTextConfig
import com.squareup.moshi.Json

/** The answer to exchanging points for a coupon: the new coupon, or a prompt to show instead. */
data class PointsToCouponResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "coupon_id") val couponId: String? = null,
        @Json(name = "prompt") val prompt: PromptTextConfig? = null
    )
}
