/*
 * Previews the creation of a bargain on a sell order at a given price. parseResponse also reads
 * the raw JSON so that, when the server rejects the price, the lowest allowed bargain price can be
 * read back.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.PayPreCheckResponse
import org.json.JSONException
import org.json.JSONObject

class PayPreCheckRequest3(sellOrderId: String, price: String, steamId: String?) : ApiRequest<PayPreCheckResponse>(Method.GET, ApiEndpoints.buyerBargainCreatePreview(), params = listOfNotNull(NameValuePair("sell_order_id", sellOrderId), NameValuePair("price", price), steamId?.let { NameValuePair("steamid", it) }).toTypedArray(), steamId = steamId) {

    // Stays null unless a response carried the code "Bargain Price Invalid"; only this class can
    // set it.
    var lowestBargainPrice: String? = null
        private set

    // Any JSONException while reading the raw JSON is swallowed, so a malformed body or a missing
    // extra field leaves lowestBargainPrice unchanged, and the base parser still runs.
    override fun parseResponse(json: String): PayPreCheckResponse? {
        try {
            val jsonObject = JSONObject(json)
            val code = jsonObject.get("code")
            if (code == "Bargain Price Invalid") {
                val extra = jsonObject.getJSONObject("extra")
                lowestBargainPrice = extra.getString("lowest_bargain_price")
            }
        } catch (e: JSONException) {

        }

        return super.parseResponse(json)
    }
}
