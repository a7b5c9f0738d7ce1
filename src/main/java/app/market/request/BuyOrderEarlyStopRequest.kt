/*
 * Sends a form-encoded POST for one buy order carrying an early_stop flag to the cancel rate-limit
 * check endpoint, and parses the reply as a basic JSON response with no extra handling.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class BuyOrderEarlyStopRequest(
    gameId: String,
    orderId: String,
    earlyStop: Boolean
) : ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = ApiEndpoints.buyOrderCancelCheckRateLimit(),
    postBody = body(gameId, orderId, earlyStop)
) {
    companion object {
        /**
         * All three keys are always sent, and early_stop goes in as a Boolean for FormEncoder to
         * serialise.
         */
        private fun body(
            gameId: String,
            orderId: String,
            earlyStop: Boolean
        ): ByteArray = FormEncoder.encode(
            mapOf(
                "game" to gameId,
                "buy_orders" to listOf(orderId),
                "early_stop" to earlyStop
            )
        ).toByteArray(Charsets.UTF_8)
    }
}
