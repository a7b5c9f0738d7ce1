package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/**
 * Pictures a web page asks the app to show full screen through the JS bridge ("displayImages"),
 * starting at [index].
 */
data class DisplayImages(
    @Json(name = "urls") val urls: List<String> = emptyList(),
    @Json(name = "index") val index: Int = 0,
    @Json(name = "show_indicator") val showIndicator: Boolean? = null,
    @Json(name = "show_download_button") val showDownloadButton: Boolean? = null
) {
    val isValid: Boolean get() = urls.isNotEmpty() && index in urls.indices
}
