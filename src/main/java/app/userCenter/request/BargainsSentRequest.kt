/*
 * Requests a page of sent bargains for one game and, on each valid response, updates two
 * per-bargain countdowns before handing the data to the base handler.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.userCenter.network.response.BargainsSentResponse
import app.endpoints.ApiEndpoints
import http.NameValuePair

/**
 * Query parameters keep a fixed order: game, page_num, page_size, each filter entry, then id and
 * steamid only when non-null. steamId is also passed to the base class as specialSteamId.
 */
class BargainsSentRequest(
    game: String,
    pageNum: Int,
    pageSize: Int,
    filters: Map<String, String>,
    id: String? = null,
    steamId: String? = null
) : ApiRequest<BargainsSentResponse>(
    Method.GET,
    ApiEndpoints.buyOrderSentBargain(),
    params = (arrayOf(
        NameValuePair("game", game),
        NameValuePair("page_num", pageNum),
        NameValuePair("page_size", pageSize)
    ).asIterable() +
        filters.map { NameValuePair(it.key, it.value) } +
        listOfNotNull(
            id?.let { NameValuePair("id", it) },
            steamId?.let { NameValuePair("steamid", it) }
        )).toTypedArray(),
    specialSteamId = steamId
) {

    override fun onValidAfterEnqueueSync(data: BargainsSentResponse) {
        // Bargain times arrive in seconds
        data.page.items.forEach {
            // Both timers are keyed by bargain id and measured from startTimeMillis; a missing
            // duration becomes 0, and a duration of 30 becomes 30000.
            Bargain.expireTimers().update(startTimeMillis, it.id, (it.acceptOrRejectDuration ?: 0L) * 1000)
            Bargain.payExpireTimers().update(startTimeMillis, it.id, (it.payingDuration ?: 0L) * 1000)
        }

        // The base handler runs only after both timers are updated.
        super.onValidAfterEnqueueSync(data)
    }

}
