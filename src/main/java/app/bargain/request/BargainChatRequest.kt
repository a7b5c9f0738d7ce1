package app.bargain.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Turns bargain chat on or off for one sell order; allow_bargain_chat stays a Boolean in the map.
 */
class BargainChatRequest(gameId: String, sellOrderId: String, allowBargainChat: Boolean) : ApiRequest<BasicJsonResponse>(Method.POST, ApiEndpoints.updateAllowBargainChat(), data = FormEncoder.encode(mapOf("game" to gameId, "sell_order_id" to sellOrderId, "allow_bargain_chat" to allowBargainChat)).toByteArray())
