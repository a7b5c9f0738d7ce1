package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * One entry of the launch config's "web_scripts" list
 * ([com.netease.buff.core.model.AppDataConfig]): a [script] injected into web pages whose URL
 * matches the regular expression [urlPattern].
 */
data class WebScriptConfig(
    @Json(name = "url_pattern") val urlPattern: String,
    @Json(name = "script") val script: String
) {
    companion object {
        /** The scripts used before the server's config has been fetched: none. */
        fun defaultScripts(): List<WebScriptConfig> = emptyList()
    }
}
