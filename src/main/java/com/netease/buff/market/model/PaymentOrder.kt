package com.netease.buff.market.model

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * An order created to be paid (a bill order, a batch purchase, ...): shown on the payment pages
 * with [paymentTitle] and [paymentSubtitle], paid through one of the payment SDKs, and followed by
 * [paymentStateQuery] until it is paid or fails.
 */
interface PaymentOrder {
    fun paymentId(): String

    fun paymentTitle(): String

    fun paymentSubtitle(): String?

    /** Opens the order's page (or what it bought) from [launchable]. */
    fun paymentLaunch(launchable: ActivityLaunchable, gameId: String)

    suspend fun paymentFetchNeteasePayInfo(): Result<NeteasePayInfoResponse.SdkData>

    suspend fun paymentFetchAlipayZFTInfo(): ValidatedResult<MarketBillOrderAlipayZFTInfoResponse>

    suspend fun paymentFetchWeChatPayInfo(): ValidatedResult<MarketBillOrderWeChatInfoResponse>

    /** The order string for the plain Alipay SDK. */
    suspend fun paymentFetchOrderInfo(): Result<String>

    suspend fun paymentStateQuery(): Result<StateQueryResult>

    /** The state of the payment as the server reports it. */
    enum class State {
        PAYING,
        PAYING_CONFIRMATION,
        PAID,
        EXPIRED,
        FAILED,
        UNKOWNN,
    }

    /** The answer of a state query: the state, and the order it belongs to. */
    class StateQueryResult(val state: State, val order: PaymentOrder)
}
