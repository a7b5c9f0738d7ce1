package com.netease.buff.core.model.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import qe.AppSession

/**
 * Config model for P2P manual confirmation: the script injected into Steam pages that watches
 * the page's requests while a trade is being confirmed.
 */
@JsonClass(generateAdapter = true)
data class P2PManualConfirmConfig(
    @Json(name = "confirm_script") val confirmScript: String? = null
) {
    companion object {

        /** The confirmation script of the current app config; "" when it has none. */
        fun confirmScript(): String = AppSession.appConfig.appDataConfig.manualConfirmConfig?.confirmScript ?: ""
    }
}
