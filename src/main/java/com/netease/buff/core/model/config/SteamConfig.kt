package com.netease.buff.core.model.config

import com.netease.buff.core.PersistentConfig
import com.squareup.moshi.Json
import prefs.Persistence

/**
 * The server's settings for Steam logins in the in-app browser: which sites hold the login
 * cookies, how to recognise a logged-in account and which cookies to delete on logout. Every
 * field may be absent; the extensions in SteamCookiesKt fall back to built-in defaults.
 *
 * @property autoSettingsForBinding set up the account automatically after binding
 * @property autoSettingsForMenu offer the automatic setup in the Steam menu
 * @property cookieSiteUrls the sites whose cookies are exported
 * @property loginCredentialOperation the rule that tells a logged-in account by its cookies
 * @property logoutCookieRules per site: the site, then the cookie-name patterns to delete
 * @property loginValidCookiePatterns cookie name to the pattern of its login value
 * @property siteConfig the sites, paths and http-only cookies to copy between accounts
 */
data class SteamConfig(
    @Json(name = "auto_settings_for_binding") val autoSettingsForBinding: Boolean? = null,
    @Json(name = "auto_settings_for_menu") val autoSettingsForMenu: Boolean? = null,
    @Json(name = "cookie_sites") val cookieSiteUrls: List<String>? = null,
    @Json(name = "login_credential") val loginCredentialOperation: SteamLoginCredentialOperation? = null,
    @Json(name = "logout_cookies") val logoutCookieRules: List<List<String>>? = null,
    @Json(name = "login_valid_cookie_patterns") val loginValidCookiePatterns: Map<String, String>? = null,
    @Json(name = "site_config") val siteConfig: SteamSiteConfig? = null
) {
    companion object {
        private fun current(): SteamConfig? = PersistentConfig.appConfigOrDefault.appDataConfig.steamConfig

        /** The Steam id logged in in the browser now, or null. */
        fun liveSteamId(): String? = current().findSteamLoginCookieValue()

        /** Logs the browser's current Steam account out, keeping its saved copy of the cookies. */
        fun clearCurrent() {
            val config = current()
            val steamId = config.findSteamLoginCookieValue() ?: return
            config.clearSteamCookies(steamId, false)
        }

        /** Whether the cookies of [steamId] are live in the browser or saved. */
        fun isCookieSaved(steamId: String?): Boolean {
            if (steamId == null) return false
            return steamId == liveSteamId() || Persistence.steamCookies().get()?.get(steamId) != null
        }

        /** The cookies of [steamId] as the JSON the server takes. */
        fun getCookie(steamId: String): String = current().cookieDumpForSteamId(steamId)

        /** When a Steam account was last bound while the in-app browser was open. */
        val steamBindTime = StoredTime("steam_bind_time")
    }

    /** A time, in ms since the epoch, kept in the app's settings under [key]. */
    class StoredTime(private val key: String) {
        fun update(timeMillis: Long) {
            PersistentConfig.getDataSource()[key] = timeMillis.toString()
        }
    }
}
