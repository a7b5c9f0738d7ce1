/*
 * Works like the received-chat request but targets the sent-chat path, sending page number, page
 * size and game as GET query parameters.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.BargainChatListResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

class BargainSentChatRequest(pageNum: Int, pageSize: Int, game: String) : ApiRequest<BargainChatListResponse>(Method.GET, BargainApi.chatSentPath(), ArrayList<NameValuePair>().apply {
    add(NameValuePair("page_num", pageNum))
    add(NameValuePair("page_size", pageSize))
    add(NameValuePair("game", game))
}.toTypedArray())
