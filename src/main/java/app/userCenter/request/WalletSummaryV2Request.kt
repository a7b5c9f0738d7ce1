/*
 * Works like WalletSummaryRequest but calls the V2 brief-asset endpoint and returns a
 * WalletSummaryV2Response, with the same false-by-default global-action switch.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.WalletSummaryV2Response
import app.endpoints.ApiEndpoints
import api.BaseResponse

class WalletSummaryV2Request(private val checkGlobalActions: Boolean = false): ApiRequest<WalletSummaryV2Response>(
    Method.GET,
    ApiEndpoints.getBriefAssetV2()
) {

    /**
     * Passing true hands the decision for each response back to the base ApiRequest.
     */
    override fun shouldHandleGlobalActions(response: BaseResponse): Boolean {
        return if (checkGlobalActions) {
            super.shouldHandleGlobalActions(response)
        } else {
            false
        }
    }

}
