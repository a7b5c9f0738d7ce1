/*
 * Holds a config window of time, app version, game and channel, and tells whether the running app
 * falls inside it. isAvailableFor checks each bound in turn and returns false at the first one
 * that is set and not met; a null field sets no limit.
 */
package com.netease.buff.core.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import common.AppInstallChecker
import cw.Identifiable
import common.TimeUtils

@JsonClass(generateAdapter = true)
data class LifeSpanConfig(
  @Json(name = "starts_ms") val startsAtMillis: Long? = null,
  @Json(name = "expires_ms") val expiresAtMillis: Long? = null,
  @Json(name = "app_version_min") val appVersionMin: Long? = null,
  @Json(name = "app_version_max") val appVersionMax: Long? = null,
  @Json(name = "games") val gamesSupported: List<String>? = null,
  @Json(name = "channels") val channelsSupported: List<Channel>? = null,
) {

  /**
   * @param gameId 业务传入需要判断的gameId
   */
  fun isAvailableFor(gameId: String?): Boolean {
    val now = TimeUtils.currentTimeMillis()
    // Both time checks are strict, so a now equal to startsAtMillis or expiresAtMillis still
    // counts as in range.
    if (startsAtMillis != null && now < startsAtMillis) {
      return false
    }
    if (expiresAtMillis != null && now > expiresAtMillis) {
      return false
    }
    // 檢測當前 Android client 的版本號是「小於」config 最小支援版本號，
    // 或者「大於」config 的最大支援版本號的話，就不匯入該 client。
    val currentAppVersionCode = AppInstallChecker.versionCode()
    // Version bounds are inclusive: with min 100 and max 120, codes 100 to 120 pass.
    if (appVersionMin != null && currentAppVersionCode < appVersionMin) {
      return false
    }
    if (appVersionMax != null && currentAppVersionCode > appVersionMax) {
      return false
    }
    if (gamesSupported != null && !gamesSupported.contains(gameId)) {
      return false
    }
    // 配置为 null 时表示当前只要配置满足条件，就展示结果
    return channelsSupported == null || channelsSupported.contains(Channel.DOMESTIC_GP)
  }

  enum class Channel(override val id: String) : Identifiable<String> {
    DOMESTIC("buff"),
    DOMESTIC_GP("buff163"),
    OVS("market"),
  }
}
