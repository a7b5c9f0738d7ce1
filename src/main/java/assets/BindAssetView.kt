package assets

import app.endpoints.OkResult
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.view.goodsList.AssetView

/**
 * Measures the tags of every sell order of a loaded page on [assetView] (a card of the grid's
 * width that is never shown), so the rows show them without measuring again; returns [result]
 * unchanged. Results other than a page of sell orders pass through.
 */
fun <T> bindAssetView(assetView: AssetView, result: T): T {
    val response = (result as? OkResult<*>)?.data as? SellingOrdersResponse ?: return result
    for (order in response.page.items) {
        order.refreshTags(assetView)
    }
    return result
}
