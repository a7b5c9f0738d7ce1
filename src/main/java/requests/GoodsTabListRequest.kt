package requests

import api.BaseResponse
import api.urls.ApiUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market_goods.model.Tab
import com.squareup.moshi.Json
import http.NameValuePair

/** The goods page's tabs of the goods [goodsId], in the order the user saved ([TabOrderRequest]). */
class GoodsTabListRequest(goodsId: String) : ApiRequest<GoodsTabListRequest.Response>(
    Method.GET, ApiUrls.getGoodsTabListUrl(), arrayOf(NameValuePair("goods_id", goodsId))
) {
    class Response(@Json(name = "data") val data: Data = Data()) : BaseResponse() {
        class Data(@Json(name = "tabs") val tabs: List<Tab> = emptyList())
    }
}
