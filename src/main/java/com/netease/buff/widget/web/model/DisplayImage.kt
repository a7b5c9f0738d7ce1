package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/** A picture a web page asks the app to show full screen through the JS bridge ("displayImage"). */
data class DisplayImage(
    @Json(name = "url") val url: String = "",
    @Json(name = "show_indicator") val showIndicator: Boolean? = null,
    @Json(name = "show_download_button") val showDownloadButton: Boolean? = null
) {
    val isValid: Boolean get() = url.isNotBlank()
}
