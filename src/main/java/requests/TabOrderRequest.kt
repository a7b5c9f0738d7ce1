package requests

import api.urls.ApiUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market_goods.model.Tab
import ui.dialog.FormEncoder

/**
 * Saves the order of the goods page's tabs ([tabIds], first to last) that the user set on the page
 * of the goods [goodsId].
 */
class TabOrderRequest(goodsId: String, tabIds: List<Tab.TabSealedId>) : ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = ApiUrls.getGoodsTabChangeUrl(),
    postData = FormEncoder.json().moshi().adapter(Map::class.java).toJson(
        mapOf("goods_id" to goodsId, "tab_ids" to tabIds.map { it.id })
    ).toByteArray()
)
