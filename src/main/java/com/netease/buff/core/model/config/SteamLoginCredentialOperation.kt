/*
 * Evaluates a config tree of logical conditions over stored WebView cookies. evaluate recurses
 * through operands: AND needs all of them true, OR any, NOT none, and a LEAF node checks cookie
 * patterns for one URL. A node outside its life span, or with no operator, yields
 * unsupportedTreatedAs.
 */
package com.netease.buff.core.model.config

import android.webkit.CookieManager

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import util.CookieParser
import cw.Identifiable
import common.PlaceholderFormatter

import util.toRegexOrNull

@JsonClass(generateAdapter = true)
data class SteamLoginCredentialOperation(
  @Json(name = "operator") val operator: Operator? = null,
  @Json(name = "operands") val operands: List<SteamLoginCredentialOperation>? = null,
  @Json(name = "leaf") val leafInfo: Leaf? = null,
  @Json(name = "life") val lifeSpan: LifeSpanConfig? = null,
  @Json(name = "unsupported_treated_as") val unsupportedTreatedAs: Boolean = true
) {

  fun evaluate(steamId: String): Boolean {
    // With a null game, a life span listing games always makes this node unavailable.
    if (lifeSpan?.isAvailableFor(null) == false) {
      return unsupportedTreatedAs
    }
    return when (operator ?: return unsupportedTreatedAs) {
      // Absent operands give false; an empty list gives true for AND and NOT but false for OR.
      Operator.AND -> operands?.all { it.evaluate(steamId) } ?: false
      Operator.OR -> operands?.any { it.evaluate(steamId) } ?: false
      Operator.NOT -> operands?.none { it.evaluate(steamId) } ?: false
      Operator.LEAF -> leafInfo?.matchesCookies(steamId) ?: false
    }
  }

  enum class Operator(override val id: String) : Identifiable<String> {
    AND("and"),
    OR("or"),
    NOT("not"),
    LEAF("leaf"),
  }

  @JsonClass(generateAdapter = true)
  data class Leaf(
    @Json(name = "url") val url: String,
    @Json(name = "kvs") val kvPatterns: Map<String, String>
  ) {

    /**
     * 本地有匹配的 cookie 且 value 匹配则为 true
     */
    fun matchesCookies(steamId: String): Boolean {
      val cookies = CookieParser.parse(CookieManager.getInstance().getCookie(url) ?: "")
      val parameters = mapOf("steamId" to steamId)
      for ((key, value) in kvPatterns) {
        // Both patterns get the steamId placeholder filled in; a pattern that fails to compile
        // skips the pair instead of failing it.
        val keyFilterRegex = PlaceholderFormatter.format(key, parameters).toRegexOrNull() ?: continue
        val valueFilterRegex = PlaceholderFormatter.format(value, parameters).toRegexOrNull() ?: continue
        val filtered = cookies.filter { keyFilterRegex.matches(it.first) }

        // 没有满足 key 匹配的 cookie，则 return false
        if (filtered.isEmpty()) return false
        // 所有满足 key 值匹配的 cookie 中至少有一个 value 不符合要求，则 return false
        for (c in filtered) {
          if (!valueFilterRegex.matches(c.second)) {
            return false
          }
        }
      }
      // Reached when every pair passed or was skipped, so an empty kvPatterns map yields true.
      return true
    }
  }
}
