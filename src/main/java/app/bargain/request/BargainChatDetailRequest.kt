package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.BargainChatDetailResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

/**
 * The bargain chat on sell order [sellOrderId] with its messages; [bargainChatId] names the chat
 * when the caller knows it.
 */
class BargainChatDetailRequest(game: String, sellOrderId: String, bargainChatId: String?) : ApiRequest<BargainChatDetailResponse>(Method.GET, BargainApi.chatDetailPath(), ArrayList<NameValuePair>().apply {
    add(NameValuePair("game", game))
    add(NameValuePair("sell_order_id", sellOrderId))
    if (bargainChatId != null) {
        add(NameValuePair("id", bargainChatId))
    }
}.toTypedArray())
