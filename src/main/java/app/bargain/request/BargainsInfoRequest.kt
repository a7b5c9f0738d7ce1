/*
 * Fetches details for several bargains by joining their ids into one comma-separated query value.
 * On success it caches each bargain's creation time, price and remaining time, then lets normal
 * response handling run.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.BargainsInfoResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.bargains.Bargain
import http.NameValuePair

class BargainsInfoRequest(val bargainIds: List<String>) : ApiRequest<BargainsInfoResponse>(Method.GET, BargainApi.buyerBargainInfoPath(), ArrayList<NameValuePair>().apply {
    add(NameValuePair("bargain_ids", bargainIds.joinToString(",")))
}.toTypedArray()) {
    override fun onDataReceived(data: BargainsInfoResponse) {
        data.result.bargains.forEach {
            // Each value is scaled by 1000 and keyed by the request start time and bargain id, so
            // 90 seconds is stored as 90000.
            Bargain.createdAtCache.put(startTimeMillis, it.id, it.createdAtSeconds * 1000L)
            Bargain.priceCache.put(startTimeMillis, it.id, it.price * 1000L)
            Bargain.remainingCache.put(startTimeMillis, it.id, it.remainingSeconds * 1000L)
        }
        super.onDataReceived(data)
    }
}
