/*
 * Posts a form that moves one message to the given target state, sending the message id and state
 * as form fields.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class UpdateMessageStateRequest(messageId: String, toState: String) : ApiRequest<BasicJsonResponse>(Method.POST, BargainApi.changeMessageStatePath(), data = FormEncoder.encode(mutableMapOf("message_id" to messageId, "to_state" to toState)).toByteArray())
