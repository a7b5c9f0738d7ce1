package com.netease.buff.market.model

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * An order that is paid outside the wallet (WeChat, Alipay, NetEase Pay): it fetches what each
 * payment SDK needs, and queries the payment's state afterwards.
 */
interface PayInfo {
    /** The order's id. */
    val id: String

    /** The code of the pay method it is paid with (see [PayMethodType]). */
    val payMethodId: String

    /** Extra text about the payment, if any. */
    val extraInfo: String?

    /** Opens the order's detail page from [launchable]. */
    fun onLaunch(launchable: ActivityLaunchable, gameId: String)

    /**
     * Cancels the order after its payment failed, where an unpaid order can be cancelled; orders
     * that expire by themselves (auction bids) have nothing to cancel.
     */
    fun cancelOrder(launchable: ActivityLaunchable, gameId: String) {}

    suspend fun paymentFetchNeteasePayInfo(): Result<NeteasePayInfoResponse.SdkData>

    suspend fun paymentFetchAlipayZFTInfo(): ValidatedResult<MarketBillOrderAlipayZFTInfoResponse>

    suspend fun paymentFetchWeChatPayInfo(): ValidatedResult<MarketBillOrderWeChatInfoResponse>

    /** The order string for the other pay methods (the plain Alipay SDK). */
    suspend fun paymentFetchUnsupported(): Result<String>

    suspend fun paymentStateQuery(): Result<StateResult>

    /** The state of a payment as the server reports it. */
    enum class PaymentState {
        PAYING,
        PAYING_CONFIRMATION,
        PAID,
        EXPIRED,
        FAILED,
        REFUNDING_OR_REFUND_SUCCESS,
        UNKOWNN,
    }

    /**
     * The answer of a state query: the state, the order as the server now knows it, and the
     * server's text about the state, if any.
     */
    class StateResult(val state: PaymentState, val payInfo: PayInfo, val message: String? = null)
}
