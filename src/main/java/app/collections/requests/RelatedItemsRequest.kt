/*
 * Builds a GET request to the container endpoint that lists items related to one container, tagged
 * with game "csgo", and parses the reply as MarketGoodsRelatedItemsResponse. The parameters come
 * from a companion function, so they are ready before the superclass constructor receives them.
 */
package app.collections.requests

import app.endpoints.ApiEndpoints
import app.listing.router.CollectionNavigator
import http.NameValuePair
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.MarketGoodsRelatedItemsResponse

class RelatedItemsRequest(container: String, isContainer: Boolean, containerType: String?, mode: CollectionNavigator.SearchScope)
    : GameApiRequest<MarketGoodsRelatedItemsResponse>(Method.GET, ApiEndpoints.csgoContainer(),
    buildParams(container, isContainer, containerType, mode.value), game = "csgo") {

    init {
        disableNoticeDialog = true
    }

    companion object {
        /**
         * isContainer is sent as "1" or "0", and a null containerType is passed through unchanged.
         * The search scope's value is sent as unusual_only.
         */
        fun buildParams(container: String, isContainer: Boolean, containerType: String?, mode: String): Array<NameValuePair> = arrayOf(
            NameValuePair("container", container),
            NameValuePair("is_container", if (isContainer) "1" else "0"),
            NameValuePair("container_type", containerType),
            NameValuePair("unusual_only", mode)
        )
    }

}
