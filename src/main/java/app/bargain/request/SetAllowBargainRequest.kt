/*
 * Posts a form that sets whether one sell order in a game accepts bargains, passing the boolean to
 * the form encoder as is.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class SetAllowBargainRequest(gameId: String, sellOrderId: String, allowBargain: Boolean) : ApiRequest<BasicJsonResponse>(Method.POST, BargainApi.updateAllowBargainPath(), data = FormEncoder.encode(mapOf("game" to gameId, "sell_order_id" to sellOrderId, "allow_bargain" to allowBargain)).toByteArray())
