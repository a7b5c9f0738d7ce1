package preload

import app.endpoints.OkResult
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.market.view.goodsList.AssetView

/**
 * Measures the tags and colours of every inventory item of a loaded page on [assetView] (a card of
 * the grid's width that is never shown), so the cards show them without measuring again; returns
 * [result] unchanged. Results other than a page of inventory pass through.
 */
fun <T> preloadAssetViews(assetView: AssetView, result: T): T {
    val response = (result as? OkResult<*>)?.data as? InventoryResponse ?: return result
    for (item in response.page.items) {
        item.updateTagsAndColors(assetView)
    }
    return result
}
