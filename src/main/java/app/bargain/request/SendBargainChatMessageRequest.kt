package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Sends the text [message] in the bargain chat on sell order [sellOrderId], as a form-encoded
 * body; [bargainChatId] is left out when the chat is not made yet.
 */
class SendBargainChatMessageRequest(game: String, sellOrderId: String, bargainChatId: String?, message: String) : ApiRequest<BasicJsonResponse>(Method.POST, BargainApi.sendChatMessagePath(), data = FormEncoder.encode(mutableMapOf<String, Any>("game" to game, "sell_order_id" to sellOrderId, "message" to message).apply {
    if (bargainChatId != null) {
        put("id", bargainChatId)
    }
}).toByteArray())
