/*
 * Creates a batch-buy payment order by POSTing a form-encoded body. buildBody runs inside the
 * superclass constructor call, so it sits in the companion and cannot touch instance state. The
 * body always carries six fields, plus pay_channel only when a channel with a non-null id is
 * given.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.BatchBuyCreatePayOrderResponse

class BatchBuyCreatePayOrderRequest(game: String, goodsId: String, maxPrice: String, num: Int, payMethod: String, frozenAmount: String, payChannelValue: PayMethodInfo.ChannelValue?)
    : ApiRequest<BatchBuyCreatePayOrderResponse>(Method.POST, ApiEndpoints.goodsBatchBuyCreate(),
        body = buildBody(game, goodsId, maxPrice, num, payMethod, frozenAmount, payChannelValue)) {
    companion object {
        /**
         * The map holds mixed values; num stays an Int and is left to FormEncoder to turn into
         * text.
         */
        private fun buildBody(game: String, goodsId: String, maxPrice: String, num: Int, payMethod: String, frozenAmount: String, payChannelValue: PayMethodInfo.ChannelValue?) : ByteArray {
            val payload = mutableMapOf<String, Any>(
                    "frozen_amount" to frozenAmount,
                    "game" to game,
                    "goods_id" to goodsId,
                    "max_price" to maxPrice,
                    "num" to num,
                    "pay_method" to payMethod
            )
            // A null channel and a channel whose id is null both leave pay_channel out of the
            // body, so no empty value is sent.
            val payChannelId = payChannelValue?.id
            if (payChannelId != null) {
                payload["pay_channel"] = payChannelId
            }
            return FormEncoder.encode(payload).toByteArray()
        }
    }
}
