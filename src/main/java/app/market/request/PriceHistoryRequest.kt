package app.market.request

import api.urls.ApiUrls
import com.netease.buff.R
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market_goods.network.response.PriceHistoryResponse
import http.NameValuePair

/**
 * The price history of a goods, on the buff market ([isBuff]) or on Steam, over [daysToQuery]
 * days (null: the server's default). On the buff market [buffPriceType] picks deal prices or the
 * lowest listing prices, [withDetails] adds the selling count and [filters] narrow it to a style.
 */
class PriceHistoryRequest(
    gameId: String,
    goodsId: String,
    isBuff: Boolean,
    daysToQuery: Int?,
    buffPriceType: Period?,
    withDetails: Boolean,
    filters: List<Pair<String, String>>?
) : GameApiRequest<PriceHistoryResponse>(
    url = if (isBuff) ApiUrls.getPriceHistoryBuffUrl() else ApiUrls.getPriceHistoryUrl(),
    params = buildParams(goodsId, isBuff, daysToQuery, buffPriceType, withDetails, filters),
    gameId = gameId
) {

    /** The buff price a point shows: the deal price, or the lowest listing price that day. */
    enum class Period(val value: String, private val textRes: Int) {
        BILL_ODER("bill_order", R.string.price_type_bill_order),
        SELL_ORDER_MIN("sell_order_min", R.string.price_type_sell_order_min);

        fun getTextRes(): Int = textRes
    }

    companion object {
        private fun buildParams(
            goodsId: String,
            isBuff: Boolean,
            days: Int?,
            buffPriceType: Period?,
            withDetails: Boolean,
            filters: List<Pair<String, String>>?
        ): Array<NameValuePair> {
            val params = mutableListOf(NameValuePair("goods_id", goodsId))
            if (days != null) {
                params += NameValuePair("days", days.toString())
            }
            if (isBuff) {
                buffPriceType?.let { params += NameValuePair("buff_price_type", it.value) }
                if (withDetails) {
                    params += NameValuePair("with_sell_num", "true")
                }
                filters?.forEach { (key, value) -> params += NameValuePair(key, value) }
            }
            return params.toTypedArray()
        }
    }
}
