/*
 * Moves Steam cookies between the shared WebView cookie store, plain name/value maps and JSON,
 * using SteamConfig values where set and built-in defaults otherwise. The login cookie found on
 * steamcommunity.com gates buildCookieMap, so a map is produced only when it matches the requested
 * id. setSteamCookies writes such a map back per configured site, and clearSteamCookies expires
 * the cookies named by the logout rules. The dump functions serialise CookieDump lists taken
 * either from the live store or from the persisted per-id map.
 */
package com.netease.buff.core.model.config

import android.net.Uri
import android.webkit.CookieManager
import androidx.webkit.CookieManagerCompat
import androidx.webkit.WebViewFeature
import com.netease.buff.account.model.AccountItem
import java.net.HttpCookie
import platform.SdkVersions
import prefs.Persistence
import util.toRegexOrNull
import util.CookieParser
import ui.dialog.FormEncoder as JsonIO
import util.Logger
import common.PlaceholderFormatter

fun SteamConfig?.cookieDumpJson(): String {
    val resultCookies = mutableListOf<CookieDump>()

    val cookieManager = CookieManager.getInstance()
    cookiesSites().forEach { domain ->
        if (WebViewFeature.isFeatureSupported(WebViewFeature.GET_COOKIE_INFO)) {
            // getCookieInfo yields full cookie strings with attributes, so HttpCookie can recover
            // domain, path and flags; a maxAge of -1 (unset) becomes null, and httpOnly is
            // reported only when SdkVersions says it is supported.
            CookieManagerCompat.getCookieInfo(cookieManager, domain).forEach { infoString ->
                HttpCookie.parse(infoString).forEach { httpCookie ->
                    resultCookies += CookieDump(
                        httpCookie.domain, httpCookie.path, httpCookie.name, httpCookie.value,
                            httpCookie.comment, httpCookie.maxAge.takeIf { it != -1L },
                            httpCookie.secure, httpCookie.version,
                            if (SdkVersions.supportsHttpOnly()) httpCookie.isHttpOnly else null)
                }
            }
        } else {
            // Without cookie info, getCookie gives only name=value pairs, so domain and path come
            // from the site URL (path "/" when the URL has none) and every attribute is left null.
            val uri = Uri.parse(domain)
            val cookieString = cookieManager.getCookie(domain)?.takeIf { it.isNotEmpty() }

            if (cookieString != null) {
                CookieParser.parse(cookieString).forEach { (key, value) ->
                    resultCookies += CookieDump(uri.host, uri.path?.takeIf { it.isNotEmpty() } ?: "/", key, value, null, null, null, null, null)
                }
            }
        }
    }

    // Serialised through a raw List adapter, so an empty result still gives a JSON array.
    return JsonIO.instance().moshi().adapter(List::class.java).toJson(resultCookies)
}

fun SteamConfig?.getCookiesForAccount(account: AccountItem?): Map<String, Map<String, String>>? {
    return buildCookieMap(account?.user?.steamId)
}

/**
 * Map the cookies of config Sites to [Map]
 * [Map] structure :
 *      Map Key is Steam site URL such as "https://store.steampowered.com"
 *      Map Value is [Map] structure :
 *          Map Key is the cookie Key
 *          Map Value is the cookie Value
 **/
fun SteamConfig?.buildCookieMap(steamId: String?): Map<String, Map<String, String>>? {
    val cookieManager = CookieManager.getInstance()
    // The extracted login value must equal the requested id; a missing cookie or a null steamId
    // both return null.
    val actualId = findSteamLoginCookieValue()

    if (actualId == null || actualId != steamId) return null

    val result = mutableMapOf<String, MutableMap<String, String>>()
    val keyCookieMap = mutableMapOf<String, List<Pair<String, String>>>()

    // Ascending domain length lets shorter entries be stored in keyCookieMap before longer entries
    // look up their parent path.
    steamSiteConfig().sites.orEmpty().sortedBy { it.domain.length }.forEach { siteConfig ->
        val currentCookieStr = cookieManager.getCookie(siteConfig.domain).orEmpty()
        val cookies = CookieParser.parse(currentCookieStr)

        // walk up the path to find cookies already collected for a parent path
        var parentCookies: List<Pair<String, String>>? = null
        var currentPath = siteConfig.path
        // Strips one segment per pass: "/a/b" checks host+"/a", then host+"", stopping at the
        // first hit; a path of "/" or "", or one not starting with "/", skips the walk.
        while (currentPath.isNotEmpty() && currentPath != "/" && currentPath.startsWith("/")) {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"))
            parentCookies = keyCookieMap[siteConfig.host + currentPath]
            if (parentCookies != null) break
        }

        // Parent pairs are appended after the site's own, and toMap keeps the last value for a
        // repeated name, so a parent's value overrides the site's; reversing makes the parent's
        // first occurrence win. Names listed as httpOnly are dropped.
        val siteCookiesMap = cookies.plus(parentCookies.orEmpty().reversed()).filter {
            val isHttpOnly = siteConfig.httpOnly.orEmpty().contains(it.first)
            !isHttpOnly
        }.toMap(mutableMapOf())

        result[siteConfig.domain] = siteCookiesMap
        // Stores only the site's own unfiltered pairs, not the merged map, for later children.
        keyCookieMap[siteConfig.domain] = cookies
    }
    return result
}



fun SteamConfig?.cookieDumpForSteamId(steamId: String): String {
    // The live id reads the current WebView store; any other id is served from persisted cookies.
    if (steamId == SteamConfig.liveSteamId()) return cookieDumpJson()
    val mid = Persistence.Companion
    // An id with no saved entry produces an empty JSON array.
    val cookies = mid.steamCookies().get()?.get(steamId)

    val cookieDumps = mutableListOf<CookieDump>()

     if (cookies != null) {
         steamSiteConfig().sites.orEmpty().forEach { siteConfig ->
             cookies[siteConfig.domain]?.forEach { cookie ->
                 val uri = Uri.parse(siteConfig.domain)
                 cookieDumps.add(CookieDump(uri.host, uri.path?.takeIf { it.isNotEmpty() } ?: "/",
                     cookie.key, cookie.value, null, null, null, null, null))
             }
         }
     }

    return JsonIO.instance().moshi().adapter(List::class.java).toJson(cookieDumps)
}

/**
 * @return  the status of SteamConfig autoSettingsForBinding, true if is enabled or not configured, otherwise false
 **/
fun SteamConfig?.autoSettingsEnabledForBinding() = this?.autoSettingsForBinding ?: true

/**
 * @return  the status of SteamConfig autoSettingsForMenu, true if is enabled or not configured, otherwise false
 **/
fun SteamConfig?.autoSettingsEnabledForMenu() = this?.autoSettingsForMenu ?: true

/**
 * @return  all sites with cookie for Steam login
 **/
fun SteamConfig?.cookiesSites() =
    this?.cookieSiteUrls ?: listOf("https://store.steampowered.com", "https://login.steampowered.com", "https://steamcommunity.com")
/**
 * @return  the steam account login cookie value， return null if not login
 **/
fun SteamConfig?.findSteamLoginCookieValue(): String? {
    val cookieManager = CookieManager.getInstance()
    val communityCookies = CookieParser
        .parse(cookieManager.getCookie("https://steamcommunity.com").orEmpty())

    var credential: String? = null
    // Entries are tried in map order; a missing cookie or uncompilable pattern moves on, and the
    // first match found ends the search.
    for ((key, valuePattern) in steamLoginValidCookiePattern()) {
        // A missing cookie or an invalid pattern skips to the next entry rather than stopping the
        // whole search.
        val rawValue = communityCookies.firstOrNull { it.first == key }?.second ?: continue
        val pattern = toRegexOrNull(valuePattern) ?: continue
        // With the default pattern the greedy .* stops before the last "%7C%7C" or "||", so
        // "abc%7C%7Cdef" gives "abc"; a value without either separator gives null.
        credential = pattern.find(rawValue, 0)?.value
        if (credential != null) break
    }

    return credential
}

fun SteamConfig?.isLoginCredentialValid(steamId: String): Boolean {
    return loginCookies().evaluate(steamId)
}

fun SteamConfig?.loginCookies(): SteamLoginCredentialOperation {
    return this?.loginCredentialOperation ?: SteamLoginCredentialOperation(
        SteamLoginCredentialOperation.Operator.LEAF,
        leafInfo = SteamLoginCredentialOperation.Leaf(
            url = "https://steamcommunity.com",
            kvPatterns = mapOf(
                "steamLoginSecure" to "%(steamId)s(%%7[Cc]|\\|).*"
            )
        )
    )
}
/**
 * Each inner list holds a site URL first, then cookie-name patterns that may contain the
 * %(steamId)s placeholder.
 */
fun SteamConfig?.logoutCookies(): List<List<String>> {
    return this?.logoutCookieRules ?: listOf(
        listOf("https://steamcommunity.com", "webTradeEligibility",
            "steamLoginSecure",
            "steamLogin", "steamMachineAuth%(steamId)s",
            "steamRememberLogin"), listOf("https://login.steampowered.com", "steamRefresh_steam"))
}

fun SteamConfig?.steamLoginValidCookiePattern(): Map<String, String> {
    return this?.loginValidCookiePatterns ?: mapOf("steamLoginSecure" to ".*(?=(%7[Cc]%7[Cc]|\\|\\|))")
}

fun SteamConfig?.steamSiteConfig(): SteamSiteConfig {
    return this?.siteConfig ?: SteamSiteConfig.defaultConfig()
}

/**
 * clear the steam account cookies
 **/
fun SteamConfig?.clearSteamCookies(steamId: String, clearCache: Boolean) {
    val cookieManager = CookieManager.getInstance()

    logoutCookies().forEach { siteParams ->
        val site = siteParams.firstOrNull()
        if (site != null) {
            val cookieString = cookieManager.getCookie(site).orEmpty()
            val siteCookies = CookieParser.parse(cookieString)
            val params = mapOf(
                    "steamId" to steamId
            )
            // Index 0 is the site URL itself, not a pattern.
            siteParams.forEachIndexed { index, param ->
                if (index != 0) {
                    // The steamId is substituted before compiling; matches() requires the whole
                    // cookie name to fit, so "steamLogin" does not remove "steamLoginSecure". A
                    // pattern that fails to compile is logged and skipped.
                    val regex = toRegexOrNull(PlaceholderFormatter.format(param, params))
                    if (regex == null) {
                        Logger.log("steam-logout", param)
                    } else {
                        siteCookies.forEach {
                            if (regex.matches(it.first)) {
                                // A past expiry plus Max-Age=0 makes the WebView drop the cookie;
                                // it is written with path=/.
                                cookieManager.setCookie(site, "${it.first}=deleted; expires=Thu, 01-Jan-1970 " +
                                        "00:00:01 GMT; Max-Age=0; path=/")
                            }
                        }
                    }
                }
            }
        }
    }

    if (clearCache) {
        val mid = Persistence.Companion
        // Removes only this id's entry from the persisted per-id cookie map.
        mid.steamCookies().get()?.remove(steamId)
    }
}

fun SteamConfig?.setCookiesForAccount(account: AccountItem?) {
    if (account != null) {
        setSteamCookies(account.user?.steamId, account.cookies)
    }
}

fun SteamConfig?.setSteamCookies(steamId: String?, steamCookies: Map<String, Map<String, String>>?) {
    val cookieManager = CookieManager.getInstance()
    // A null id or a null or empty map writes nothing; the id is not otherwise used.
    if (steamId != null && steamCookies != null && steamCookies.isNotEmpty()) {
        steamSiteConfig().sites.orEmpty().forEach { site ->
            val cookies = steamCookies[site.domain]
            val nonHttpOnly = site.nonHttpOnly.orEmpty()
            cookies?.forEach { (key, value) ->
                var cookie = "$key=$value; Secure; Max-Age=31536000; Path=${site.path}"
                if (!nonHttpOnly.contains(key))
                    cookie += "; HttpOnly"
                // Cookies are looked up by site.domain but set on site.host.
                cookieManager.setCookie(site.host, cookie)
            }
        }
    }
}
