/*
 * Holds one cookie's attributes as read from JSON, with "max-age" mapped to maxAgeSeconds as a
 * Long and "httponly" mapped to httpOnly. Every property is nullable, so any attribute may be
 * absent.
 */
package com.netease.buff.core.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CookieDump(
    @Json(name = "domain")
    val domain: String?,
    @Json(name = "path")
    val path: String?,
    @Json(name = "key")
    val key: String?,
    @Json(name = "value")
    val value: String?,
    @Json(name = "comment")
    val comment: String?,
    @Json(name = "max-age")
    val maxAgeSeconds: Long?,
    @Json(name = "secure")
    val secure: Boolean?,
    @Json(name = "version")
    val version: Int?,
    @Json(name = "httponly")
    val httpOnly: Boolean?,
)
