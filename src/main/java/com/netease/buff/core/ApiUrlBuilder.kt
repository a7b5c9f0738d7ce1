package com.netease.buff.core

import hosts.BuffHosts

/**
 * Turns a path ("/api/market/goods") into the full URL on the current host. API calls and web
 * pages are served by the same host; callers name the one builder in several ways.
 */
object ApiUrlBuilder {

    fun url(path: String): String = BuffHosts.current().baseUrl + (if (path.startsWith("/")) path else "/$path")

    fun buildUrl(path: String): String = url(path)

    fun webUrl(path: String): String = url(path)

    fun getWebUrl(path: String): String = url(path)

    fun encodeApi(path: String): String = url(path)

    fun build(path: String): String = url(path)

    fun buffUrl(path: String): String = url(path)

    fun encodeBuff(path: String): String = url(path)

    fun apiUrl(path: String): String = url(path)

    fun getApiUrl(path: String): String = url(path)

    fun buildUrlWithFlag(path: String): String = url(path)
}
