/*
 * Builds a GET request for one page of received bargain chats in a game, sending page number, page
 * size and game as query parameters.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.BargainChatListResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

class BargainReceivedChatRequest(pageNum: Int, pageSize: Int, game: String) : ApiRequest<BargainChatListResponse>(Method.GET, BargainApi.chatReceivedPath(), ArrayList<NameValuePair>().apply {
    add(NameValuePair("page_num", pageNum))
    add(NameValuePair("page_size", pageSize))
    add(NameValuePair("game", game))
}.toTypedArray())
