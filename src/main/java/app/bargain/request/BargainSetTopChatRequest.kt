package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Pins a bargain chat to the top of the chat list ([isTop] true) or unpins it, sent as a
 * form-encoded body.
 */
class BargainSetTopChatRequest(chatId: String, isTop: Boolean) : ApiRequest<BasicJsonResponse>(Method.POST, BargainApi.setChatTopPath(), data = FormEncoder.encode(mapOf("id" to chatId, "is_top" to isTop)).toByteArray())
