/*
 * Sends a bargain chat request for one sell order, passing the holder item's owner name, the order
 * id and the enabled flag, and returns the validated result.
 */
package app.goodsdetail

import app.bargain.request.BargainChatRequest
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.SellOrder

suspend fun GoodsDetailViewHolder.bargainChatRequest(order: SellOrder, enabled: Boolean): ValidatedResult<BasicJsonResponse> {
    val goods = item.ownerName
    return BargainChatRequest(goods, order.id, enabled).execute()
}
