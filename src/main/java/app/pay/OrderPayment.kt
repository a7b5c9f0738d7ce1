/*
 * Implements PayInfo for one order by turning each pay-SDK fetch and the state poll into a request
 * keyed by the order's kind and id. For NetEase pay and the state query, the ValidatedResult is
 * unwrapped: a MessageResult becomes a failed Result carrying the server's message, and an
 * OkResult becomes a success. Alipay ZFT and WeChat hand their ValidatedResult back unchanged. The
 * state name the server sends is mapped to a PaymentState by toPaymentState.
 */
package app.pay

import app.market.request.OrderAlipayZFTPayInfoRequest
import app.market.request.OrderNeteasePayInfoRequest
import app.market.request.OrderPayKind
import app.market.request.OrderPayStateRequest
import app.market.request.OrderWeChatPayInfoRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.PayInfo
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The payment part of an order of [kind] (bill order, buy order, bargain): the order delegates
 * [PayInfo] to it, and it fetches each SDK's pay info and the payment's state by the order's [id].
 */
class OrderPayment(
    private val kind: OrderPayKind,
    override val id: String,
    payMethod: String?
) : PayInfo {
    /**
     * A null pay method becomes an empty id rather than null.
     */
    override val payMethodId: String = payMethod ?: ""

    override val extraInfo: String?
        get() = null

    override fun onLaunch(launchable: ActivityLaunchable, gameId: String) {}

    override suspend fun paymentFetchNeteasePayInfo(): Result<NeteasePayInfoResponse.SdkData> =
        when (val result = OrderNeteasePayInfoRequest(kind, id).call()) {
            is MessageResult -> Result.failure(Exception(result.message))
            is OkResult -> Result.success(result.data.data)
        }

    override suspend fun paymentFetchAlipayZFTInfo(): ValidatedResult<MarketBillOrderAlipayZFTInfoResponse> =
        OrderAlipayZFTPayInfoRequest(kind, id).call()

    override suspend fun paymentFetchWeChatPayInfo(): ValidatedResult<MarketBillOrderWeChatInfoResponse> =
        OrderWeChatPayInfoRequest(kind, id).call()

    /**
     * Fails at once without sending any request.
     */
    override suspend fun paymentFetchUnsupported(): Result<String> = Result.failure(Exception("Not supported"))

    /**
     * Wraps the mapped state together with this payment and the response's message. A missing data
     * block gives a null state, which maps to UNKOWNN.
     */
    override suspend fun paymentStateQuery(): Result<PayInfo.StateResult> =
        when (val result = OrderPayStateRequest(kind, id).call()) {
            is MessageResult -> Result.failure(Exception(result.message))
            is OkResult -> Result.success(PayInfo.StateResult(toPaymentState(result.data.data?.state), this, result.data.message))
        }

    /**
     * Matching ignores case, so "Refund_Success" lowercases to refund_success and gives
     * REFUNDING_OR_REFUND_SUCCESS. "pending" counts as PAID, and null or any unlisted name gives
     * UNKOWNN.
     */
    companion object {
        /** The server's state name of an order's payment, as a [PayInfo.PaymentState]. */
        fun toPaymentState(state: String?): PayInfo.PaymentState = when (state?.lowercase()) {
            "paying" -> PayInfo.PaymentState.PAYING
            "paying_confirmation" -> PayInfo.PaymentState.PAYING_CONFIRMATION
            "pending", "paid", "success" -> PayInfo.PaymentState.PAID
            "expired" -> PayInfo.PaymentState.EXPIRED
            "fail", "failed", "canceled", "cancelled" -> PayInfo.PaymentState.FAILED
            "refunding", "refund_success" -> PayInfo.PaymentState.REFUNDING_OR_REFUND_SUCCESS
            else -> PayInfo.PaymentState.UNKOWNN
        }
    }
}
