package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The "real_name_verify_config" block of the launch config
 * ([com.netease.buff.core.model.AppDataConfig]): the example pictures the manual verification
 * page shows beside its two upload slots.
 */
class RealNameVerifyConfig(
    @Json(name = "alipay_example_image") val alipayExampleImageUrl: String? = null,
    @Json(name = "id_card_example_image") val idCardExampleImageUrl: String? = null,
)
