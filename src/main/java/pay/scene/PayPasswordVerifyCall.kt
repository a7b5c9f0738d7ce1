/*
 * Checks a pay password token for a set of sell orders. It POSTs their ids and the token as a
 * UTF-8 form body to the pay password verify endpoint and returns the validated response.
 */
package pay.scene

import app.endpoints.ApiEndpoints
import com.android.volley.Request.Method
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.SellOrder
import com.netease.buff.userCenter.network.response.PayPasswordVerifyResponse

internal class PayPasswordVerifyCall(
    private val sellOrders: List<SellOrder>,
    private val passwordToken: String
) {

    suspend operator fun invoke(): ValidatedResult<PayPasswordVerifyResponse> {
        // Only each order's id is sent. For ids a and b the sell_orders field becomes "a,b".
        return PayPasswordVerifyRequest(
            sellOrders = this.sellOrders.map { it.id },
            passToken = this.passwordToken
        ).seed()
    }

    /** Checks the pay password token [passToken] for paying the sell orders [sellOrders]. */
    private class PayPasswordVerifyRequest(sellOrders: List<String>, passToken: String) : ApiRequest<PayPasswordVerifyResponse>(
        Method.POST,
        ApiEndpoints.payPasswordVerify(),
        body = FormEncoder.encode(mapOf("sell_orders" to sellOrders.joinToString(","), "pass_token" to passToken)).toByteArray(Charsets.UTF_8)
    )
}
