package com.netease.buff.core.model.config

import com.netease.buff.core.PersistentConfig
import com.squareup.moshi.Json

/**
 * The "web" block of the launch config ([com.netease.buff.core.model.AppDataConfig]): the script
 * injected into every Steam web page ([defaultJs]) and the web pages allowed to start a payment
 * ([externalPayPathPatterns], regular expressions matched against the page path).
 */
data class WebConfig(
    @Json(name = "default_js") val defaultJs: String? = null,
    @Json(name = "external_pay_paths") val externalPayPathPatterns: List<String>? = null
) {
    companion object {

        private val current: WebConfig?
            get() = PersistentConfig.appConfigOrDefault.appDataConfig.web

        /** The script for every Steam web page; empty without a config. */
        fun defaultJs(): String = current?.defaultJs ?: ""

        /**
         * Whether the page at [pagePath] may start a payment: only when one of the configured
         * patterns matches it. A pattern that does not compile matches nothing.
         */
        fun isExternalPayAllowed(pagePath: String?): Boolean {
            val path = pagePath ?: return false
            return current?.externalPayPathPatterns.orEmpty().any {
                runCatching { Regex(it).matches(path) }.getOrDefault(false)
            }
        }
    }
}
