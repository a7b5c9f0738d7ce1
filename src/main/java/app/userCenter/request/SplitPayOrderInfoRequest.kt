/*
 * Fetches a split-payment order's state and maps it to a payment state. The mode picks both the
 * endpoint and the query key for the id, matching PayOrderCreateRequest. The companion's
 * paymentStateQuery runs the request through CoroutineLauncher.withResult and reads only the first
 * list entry's state string. An error result, an empty list or an unknown state all come back as
 * Result.failure.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import app.endpoints.OkResult
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.model.PayInfo
import com.netease.buff.userCenter.network.response.SplitPayOrderInfoResponse
import util.CoroutineLauncher
import splitpay.SplitPayMode as PayMode
import http.NameValuePair

class SplitPayOrderInfoRequest(game: String, id: String, mode: PayMode) : ApiRequest<SplitPayOrderInfoResponse>(requestMethod = Method.GET,
        endpoint = when (mode) {
            PayMode.SINGLE_BUY -> ApiEndpoints.billOrderSplitPayOrderInfo()
            PayMode.BARGAIN -> ApiEndpoints.buyerBargainSplitPayOrderInfo()
            PayMode.BUY_ORDER -> ApiEndpoints.buyOrderSplitPayOrderInfo()
            PayMode.SINGLE_RENT -> ApiEndpoints.rentOrderSplitPayOrderInfo()
        },
        params = when (mode) {
            PayMode.SINGLE_BUY -> arrayOf(NameValuePair("game", game), NameValuePair("bill_order_id", id))
            PayMode.BARGAIN -> arrayOf(NameValuePair("game", game), NameValuePair("bargain_id", id))
            PayMode.BUY_ORDER -> arrayOf(NameValuePair("game", game), NameValuePair("buy_order_id", id))
            PayMode.SINGLE_RENT -> arrayOf(NameValuePair("game", game), NameValuePair("rent_order_id", id))
        }) {
    init {
        // Set in init, so every instance uses this retry policy, including those built by
        // paymentStateQuery.
        retryPolicy = TimeoutRetryPolicy(3000)
    }

    companion object {
        /**
         * The given payInfo is never read. It is only handed back inside the returned StateResult,
         * so the caller gets it together with the state.
         */
        suspend fun paymentStateQuery(game: String, id: String, mode: PayMode, payInfo: PayInfo)
                : Result<PayInfo.StateResult> {
            // withResult yields either a MessageResult, whose message becomes the failure's
            // exception text, or an OkResult carrying the parsed response.
            return when (val resultObj = CoroutineLauncher.withResult { SplitPayOrderInfoRequest(game, id, mode).seed() }) {
                is MessageResult -> Result.failure(Exception(resultObj.message))
                is OkResult -> {
                    val orderInfoList = resultObj.data.payload.list
                    if (orderInfoList.isNotEmpty()) {
                        // Only the first entry is read, and any later entries are ignored.
                        val orderInfo = orderInfoList[0]
                        // The match is exact and case-sensitive. For example, REFUNDING and
                        // REFUNDED both map to REFUNDING_OR_REFUND_SUCCESS and PAY_SUCCESS maps to
                        // PAID, while a value such as paying falls to else and fails with the
                        // state in its message.
                        when (orderInfo.state) {
                            "PAYING" -> {
                                Result.success(
                                        PayInfo.StateResult(
                                                PayInfo.PaymentState.PAYING, payInfo
                                        )
                                )
                            }
                            "PAY_SUCCESS" -> Result.success(
                                    PayInfo.StateResult(
                                            PayInfo.PaymentState.PAID, payInfo
                                    )
                            )
                            "REFUNDED", "REFUNDING" -> Result.success(
                                    PayInfo.StateResult(
                                            PayInfo.PaymentState.REFUNDING_OR_REFUND_SUCCESS,
                                            payInfo
                                    )
                            )
                            "FAILURE" -> Result.success(
                                    PayInfo.StateResult(
                                            PayInfo.PaymentState.FAILED, payInfo
                                    )
                            )
                            else -> Result.failure(Exception("unexpected order state: ${orderInfo.state}"))
                        }
                    } else {
                        // An empty list is reported with size 0 in the message.
                        Result.failure(Exception("unexpected output size : ${orderInfoList.size}"))
                    }
                }
            }
        }
    }
}
