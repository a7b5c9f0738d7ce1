/*
 * Holds one collection setting decoded from JSON by a Moshi-generated adapter: its type, status,
 * texts, recommend flag and an optional jump entry. The status color string is parsed into an ARGB
 * int once, when the object is built, so callers can read statusColorArgb instead of parsing it
 * again.
 */
package com.netease.buff.settings_preferences.model

import android.graphics.Color
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable

@JsonClass(generateAdapter = true)
data class CollectionSettingItem(
    @Json(name = "type") val type: CollectionType?,
    @Json(name = "entry") val entry: Entry? = null,
    @Json(name = "status_color") val statusColor: String? = "#4773C8",
    @Json(name = "status_text") val statusText: String? = null,
    @Json(name = "recommend") val recommend: Boolean = false,
    @Json(name = "title") val title: String,
    @Json(name = "description") val desc: String? = null,
    @Json(name = "status") val status: SettingStatus
) {

  companion object;

  enum class CollectionType(override val id: String): Identifiable<String> {
    @Json(name = "alipay_zft") ALIPAY_ZFT("alipay_zft"),
    @Json(name = "alipay") ALIPAY("alipay"),
    @Json(name = "epay") EPAY("epay")
  }

  enum class SettingStatus(override val id: String): Identifiable<String> {
    @Json(name = "init") INIT("init"),
    @Json(name = "disable") DISABLE("disable"),
    @Json(name = "enable") ENABLE("enable")
  }

  // Falls back to #4773C8 when the color is missing or cannot be parsed
  val statusColorArgb: Int = statusColor?.let {
    // Color.parseColor throws IllegalArgumentException on malformed input. For example, "#47" has
    // neither 7 nor 9 characters, so it reaches the catch.
    try {
      Color.parseColor(it)
    } catch (e: IllegalArgumentException) {
      Color.rgb(72, 115, 200)
    }
  } ?: Color.rgb(72, 115, 200)
}
