package com.netease.buff.core.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import cw.Identifiable

/**
 * 账单详情页配置模型：
 * - enabledFeatures：需要开启的功能列表
 * - entryOrderIdPatternRaw：the pattern an order id entered by the user must match (none when absent)
 */
@JsonClass(generateAdapter = true)
data class BillOrderDetailsConfig(
  @Json(name = "features") val enabledFeatures: List<Feature>? = null,
  @Json(name = "entry_order_id_pattern") val entryOrderIdPatternRaw: String? = null,
) {

  /**
   * Each feature is keyed by its id string, so keep ids stable when renaming constants.
   */
  enum class Feature(override val id: String) : Identifiable<String> {
    SHOW_ORDER_ID("show_order_id")
  }
}
