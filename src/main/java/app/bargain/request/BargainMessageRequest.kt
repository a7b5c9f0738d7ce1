package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.BargainMessageResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

/**
 * The quick messages to pick from when bargaining, for the buyer or the seller
 * ([app.bargain.BargainMessageMode.key]).
 */
class BargainMessageRequest(messageMode: String) : ApiRequest<BargainMessageResponse>(Method.GET, BargainApi.buyerMessagesPath(), arrayOf(NameValuePair("message_type", messageMode)))
