package com.netease.buff.core.model.config

import android.net.Uri
import com.squareup.moshi.Json

/**
 * The Steam sites whose login cookies are copied when the user switches accounts.
 */
data class SteamSiteConfig(
    @Json(name = "sites") val sites: List<Site>? = null
) {
    /**
     * One site.
     *
     * @property domain the site with its path, e.g. "https://steamcommunity.com/market"
     * @property httpOnly cookies that are not exported
     * @property nonHttpOnly cookies set without the HttpOnly flag when restored
     */
    data class Site(
        @Json(name = "domain") val domain: String,
        @Json(name = "http_only") val httpOnly: List<String>? = null,
        @Json(name = "non_http_only") val nonHttpOnly: List<String>? = null
    ) {
        private val uri: Uri by lazy { Uri.parse(domain) }

        /** The scheme and host, e.g. "https://steamcommunity.com". */
        val host: String get() = "${uri.scheme}://${uri.host}"

        /** The path, "/" when there is none. */
        val path: String get() = uri.path?.takeIf { it.isNotEmpty() } ?: "/"
    }

    companion object {
        /** The three Steam sites that hold the login. */
        fun defaultConfig(): SteamSiteConfig = SteamSiteConfig(listOf(
            Site("https://store.steampowered.com"),
            Site("https://login.steampowered.com"),
            Site("https://steamcommunity.com")
        ))
    }
}
