/*
 * Creates one part of a split payment by posting game, pay method and amount as a form body. The
 * split-pay mode picks both the endpoint and the form key that carries the id, so the two when
 * expressions must stay matched case for case.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import splitpay.SplitPayMode as PayMode
import ui.dialog.FormEncoder

class PayOrderCreateRequest(game: String, id: String, payMethod: String, amount: String, mode: PayMode) : ApiRequest<BasicJsonResponse>(
        requestMethod = Method.POST,
        endpoint = when (mode) {
            PayMode.SINGLE_BUY -> ApiEndpoints.billOrderSplitPay()
            PayMode.BARGAIN -> ApiEndpoints.buyerBargainSplitPay()
            PayMode.BUY_ORDER -> ApiEndpoints.buyOrderSplitPay()
            PayMode.SINGLE_RENT -> ApiEndpoints.rentOrderSplitPay()
        },
        body = run {
            val params = mutableMapOf(
                    "game" to game,
                    "pay_method" to payMethod,
                    "amount" to amount
            )
            // For example, BARGAIN with id 42 adds bargain_id=42 next to game, pay_method and
            // amount.
            when (mode) {
                PayMode.SINGLE_BUY -> params.put("bill_order_id", id)
                PayMode.BARGAIN -> params.put("bargain_id", id)
                PayMode.BUY_ORDER -> params.put("buy_order_id", id)
                PayMode.SINGLE_RENT -> params.put("rent_order_id", id)
            }
            FormEncoder.encode(params).toByteArray()
        })
