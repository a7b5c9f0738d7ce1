package pay.scene

import pay.settings.request.PayPasswordVerifyRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.SellOrder
import com.netease.buff.userCenter.network.response.PayPasswordVerifyResponse

internal class PayPasswordVerifyCall(
    private val sellOrders: List<SellOrder>,
    private val passwordToken: String
) {

    /**
     * One request checks the password token against the ids of all given orders. An empty list
     * sends no ids.
     */
    suspend operator fun invoke(): ValidatedResult<PayPasswordVerifyResponse> {
        return PayPasswordVerifyRequest(
            type = PayPasswordVerifyRequest.Type.VERIFY_WITH_SELL_ORDERS,
            sellOrders = this.sellOrders.map { it.getId() },
            passToken = this.passwordToken
        ).seed()
    }
}
