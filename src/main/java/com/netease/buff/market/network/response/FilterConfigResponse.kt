package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.search.model.SearchConfig
import com.squareup.moshi.Json

/**
 * The goods filter config of the Android app, as the server sends it: the search config under
 * `data.config`, with the version it has.
 */
class FilterConfigResponse(
    @Json(name = "data")
    val versionedConfig: VersionedConfig = VersionedConfig()
) : BaseResponse() {

    /** The server answered OK with a config of some version. */
    fun isAvailable(): Boolean = code == "OK" && versionedConfig.config.version > 0

    /** The search config and its version. */
    class VersionedConfig(
        @Json(name = "config")
        val config: SearchConfig = SearchConfig()
    )
}
