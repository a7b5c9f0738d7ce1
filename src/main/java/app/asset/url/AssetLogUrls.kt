/*
 * Exposes the asset flow-log, flow-log v2 and settle-log endpoint URLs; each getter rebuilds its
 * URL through ApiUrlBuilder on every read.
 */
package app.asset.url

import com.netease.buff.core.ApiUrlBuilder

object AssetLogUrls {

    val flowLogUrl: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/flow/log/")

    val flowLogV2Url: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/flow/log/v2")

    val settleLogUrl: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/settle/log/")
}
