/*
 * Fetches the card list with a GET; a constructor flag decides whether responses go through the
 * base global-action handling.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.BankCardsResponse
import app.endpoints.ApiEndpoints
import api.BaseResponse

class BankCardsRequest(private val checkGlobalActions: Boolean = true): ApiRequest<BankCardsResponse>(
    Method.GET,
    ApiEndpoints.getCardList()
) {

    /**
     * With checkGlobalActions true, the default, the base decision stands; false reports false for
     * every response.
     */
    override fun shouldHandleGlobalActions(response: BaseResponse): Boolean {
        return if (checkGlobalActions) {
            super.shouldHandleGlobalActions(response)
        } else {
            false
        }
    }

}
