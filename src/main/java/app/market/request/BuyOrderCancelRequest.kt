/*
 * Builds a form-encoded POST that cancels one buy order in a given game. After the server reports
 * success, it starts a wallet summary refresh in the caller's scope. The body is built in the
 * companion before the superclass constructor runs, so it can only use constructor arguments.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.BuyOrderCancellationResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import kotlinx.coroutines.CoroutineScope
import ui.dialog.FormEncoder

class BuyOrderCancelRequest(
    val scope: CoroutineScope, gameId: String, orderId: String, source: String?
) : ApiRequest<BuyOrderCancellationResponse>(
    method = Method.POST, url = ApiEndpoints.buyOrderCancel(), postBody = body(gameId, orderId, source)
) {
    /**
     * Runs the base success handling first, then launches the wallet summary refresh in the scope
     * passed to the constructor.
     */
    override fun onSuccess(data: BuyOrderCancellationResponse) {
        super.onSuccess(data)
        WalletSummaryResponse.refresh(scope)
    }

    companion object {
        /**
         * "buy_orders" is sent as a one-element list. "source" is added only when it is non-null
         * and not blank, so null, "" and "  " all leave that key out.
         */
        private fun body(gameId: String, orderId: String, source: String?): ByteArray {
            return FormEncoder.encode(
                mutableMapOf<String, Any>(
                    "game" to gameId, "buy_orders" to listOf(orderId)
                ).also { map ->
                    source?.takeIf { it.isNotBlank() }?.let { source ->
                        map["source"] = source
                    }
                }
            ).toByteArray(Charsets.UTF_8)
        }
    }
}
