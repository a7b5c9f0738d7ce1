/*
 * Coupon pricing for a bill order, as two strings read from JSON keys.
 */
package com.netease.buff.market.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BillOrderCouponInfo(@Json(name = "coupon_discount") val discountedPrice: String, @Json(name = "original_price") val originalPrice: String)
