/*
 * POSTs a single form field, bot_trade_id, holding the given trade id to the bot-info refresh
 * endpoint, and parses the reply as the trade partner's Steam info.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.TradePartnerSteamInfoResponse
import ui.dialog.FormEncoder

class TradePartnerSteamInfoRequest(tradeId: String) : ApiRequest<TradePartnerSteamInfoResponse>(
    method = Method.POST, url = ApiEndpoints.steamTradeRefreshBotInfo(), postBody = body(tradeId)
) {
    companion object {
        private fun body(tradeId: String): ByteArray {
            return FormEncoder.encode(mapOf("bot_trade_id" to tradeId)).toByteArray(Charsets.UTF_8)
        }
    }
}
