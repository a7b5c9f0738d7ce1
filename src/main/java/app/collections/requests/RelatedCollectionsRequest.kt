/*
 * Builds a GET request to the goods-containers endpoint for a single goods_id, tagged with game
 * "csgo", and parses the reply as MarketGoodsRelatedCollectionsResponse.
 */
package app.collections.requests

import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.csgo.collections.response.MarketGoodsRelatedCollectionsResponse

class RelatedCollectionsRequest(goodsId: String)
    : GameApiRequest<MarketGoodsRelatedCollectionsResponse>(Method.GET, ApiEndpoints.csgoGoodsContainers(),
    buildParams(goodsId), game = "csgo") {

    init {
        // Clears the superclass's notice dialog flag for this request once the base constructor
        // has run.
        disableNoticeDialog = true
    }

    companion object {
        fun buildParams(goodsId: String): Array<NameValuePair> = arrayOf(
            NameValuePair("goods_id", goodsId)
        )
    }

}
