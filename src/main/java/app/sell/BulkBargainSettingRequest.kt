/*
 * Posts a batch of reserve-price settings for one game's sell orders. The game id and the item
 * list are wrapped in one request item, then form-encoded and sent as bytes.
 */
package app.sell

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.listing.creation.model.BulkBargainSettingRequestItem
import ui.dialog.FormEncoder

class BulkBargainSettingRequest(gameId: String, sellOrders: List<BulkBargainSettingRequestItem.BulkBargainSettingItem>)
    : ApiRequest<BasicJsonResponse>(requestMethod = Method.POST, url = SellApiUrls.batchSetReservePriceUrl(),
    data = FormEncoder.encode(BulkBargainSettingRequestItem(gameId, sellOrders)).toByteArray())
