/*
 * Holds a remote updater configuration that Moshi parses with generated adapters. The top-level
 * object holds optional lists of precedence rules, WebView and HTML link extractors, and direct
 * APK locations, plus a raw locations dump string. Each top-level field defaults to null, so a
 * missing key still parses.
 */
package com.netease.buff.core.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable

@JsonClass(generateAdapter = true)
data class UpdaterConfig (
    @Json(name = "precedence") val precedenceRemoteConfig: List<Precedence>? = null,
    @Json(name = "web") val webRemoteConfig: List<WebViewLinkExtractor>? = null,
    @Json(name = "html") val htmlRemoteConfig: List<HtmlLinkExtractor>? = null,
    @Json(name = "locations") val apk: List<ApkLocation>? = null,
    @Json(name = "locations_dump") val apkLocationsDump: String? = null
) {

    /**
     * This companion object is empty; it only gives companion extension functions a receiver.
     */
    companion object

    /**
     * The detectors field is required, so an entry without it fails to parse; a missing
     * fallback_to_browser reads as false.
     */
    @JsonClass(generateAdapter = true)
    data class Precedence(
        @Json(name = "detectors") val detectors: List<DetectorType>,
        @Json(name = "fallback_to_browser") val fallbackToBrowser: Boolean = false,
        @Json(name = "life") val life: LifeSpanConfig? = null
    )

    @JsonClass(generateAdapter = true)
    data class WebViewLinkExtractor(
        @Json(name = "url") val url: String,
        @Json(name = "pattern") val apkUrlPattern: String,
        @Json(name = "life") val life: LifeSpanConfig? = null
    )

    @JsonClass(generateAdapter = true)
    data class HtmlLinkExtractor(
        @Json(name = "url") val url: String,
        @Json(name = "pattern") val apkUrlPattern: String,
        @Json(name = "life") val life: LifeSpanConfig? = null
    )

    @JsonClass(generateAdapter = true)
    data class ApkLocation(
        @Json(name = "url") val url: String,
        @Json(name = "life") val life: LifeSpanConfig? = null
    )

    @JsonClass(generateAdapter = true)
    data class ApkLocationDump(
            @Json(name = "locations") val locationsConfigured: List<ApkLocation>
    )

    /**
     * Each constant's Identifiable id differs from its name; for example, HTML_EXTRACTOR has the
     * id "extractor".
     */
    enum class DetectorType(override val id: String): Identifiable<String> {
        HTML_EXTRACTOR("extractor"),
        WEBVIEW("webview"),
        APK_LEGACY("apk_legacy"),
        APK_LOCATION("apk_location"),
        APK_LOCATION_DUMP("apk_location_dump");
    }

}
