package app.market.request

import api.urls.ApiUrls
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market_goods.network.response.PriceHistoryFiltersResponse
import http.NameValuePair

/** The time ranges the price history of a goods can be shown over, on buff ([isBuff]) or Steam. */
class PriceHistoryFiltersRequest(gameId: String, goodsId: String, isBuff: Boolean) :
    GameApiRequest<PriceHistoryFiltersResponse>(
        url = if (isBuff) ApiUrls.getPriceHistoryBuffDaysUrl() else ApiUrls.getPriceHistorySteamDaysUrl(),
        params = arrayOf(NameValuePair("goods_id", goodsId)),
        gameId = gameId
    )
