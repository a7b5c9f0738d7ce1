/*
 * Fetches the brief asset summary; global actions are off unless the caller passes true, the
 * reverse of the BankCardsRequest default.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import app.endpoints.ApiEndpoints
import api.BaseResponse

class WalletSummaryRequest(private val checkGlobalActions: Boolean = false): ApiRequest<WalletSummaryResponse>(
    Method.GET,
    ApiEndpoints.getBriefAsset()
) {

    /**
     * When the flag is on, the base class decides for each response; otherwise every response
     * reports false.
     */
    override fun shouldHandleGlobalActions(response: BaseResponse): Boolean {
        return if (checkGlobalActions) {
            super.shouldHandleGlobalActions(response)
        } else {
            false
        }
    }

}
