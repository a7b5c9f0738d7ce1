/*
 * Takes sell orders from a channel shared with other workers, sends one bill-order request for
 * each, and hands the order id with its result to the results channel. A null in the order channel
 * is the end marker. Before returning, the worker sends the null back, so every worker sharing the
 * channel sees it once.
 */
package pay.scene

import app.market.request.BillOrderRequest
import sv.offerSafely
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.BillOrderResponse
import kotlinx.coroutines.channels.Channel

/**
 * Every request built here gets the same constructor values, and noPwdAsset is always true.
 */
internal class BatchPurchaseWorker(
    private val sellOrders: Channel<SellOrder?>,
    private val results: Channel<Pair<String, ValidatedResult<BillOrderResponse>>>,
    private val gameId: String,
    private val couponId: String,
    private val payMethodId: String,
    private val useBalance: Boolean,
    private val extraParam: String,
    private val channelValue: PayMethodInfo.ChannelValue,
    private val extra: String
) {

    suspend operator fun invoke() {
        loop@ while (true) {
            // Orders queued behind the null are left for other workers.
            val order = this.sellOrders.receive() ?: break@loop
            val orderId = order.getId()
            val result = BillOrderRequest(
                goodsId = order.getGoodsId(), sellOrderId = order.getId(), assetId = order.getAssetId(), gameId = gameId,
                payMethodId = payMethodId, useBalance = useBalance,
                extra = extraParam, couponId = couponId, noPwdAsset = true,
                channelValue = channelValue, extraData = extra
            ).seed()
            // Pairing with the id lets the collector key bill orders by order.
            this.results.offerSafely(orderId to result)
        }
        // Put the end marker back so the other workers sharing the channel stop as well
        this.sellOrders.send(null)
    }
}
