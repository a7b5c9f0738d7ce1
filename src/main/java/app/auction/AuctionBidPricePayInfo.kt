/*
 * Adapts an auction bid, known only by its id, to the PayInfo payment flow. Each fetch builds a
 * request keyed by that id and runs it with seed(). The Netease and state paths turn a
 * MessageResult into a failed Result and unwrap an OkResult. The Alipay and WeChat paths return
 * the validated result unchanged.
 */
package app.auction

import com.netease.buff.core.network.OkResult
import app.market.request.AuctionBidPriceCheckRequest
import app.paging.UniqueIdProvider
import app.userCenter.request.AlipayZftPayInfoRequest
import app.userCenter.request.AuctionOrderPayInfoRequest
import app.userCenter.request.WeChatPayInfoRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.PayInfo
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable

class AuctionBidPricePayInfo(override val id: String, override val payMethodId: String) : UniqueIdProvider, PayInfo {
    /**
     * The one id doubles as the paging unique id, the request id and the PayInfo id.
     */
    override val uniqueId: String
        get() = id

    val requestId: String
        get() = id

    override suspend fun paymentFetchNeteasePayInfo(): Result<NeteasePayInfoResponse.SdkData> {
        // A MessageResult becomes a failure carrying the server message, and an OkResult yields
        // the nested SDK data.
        val result = AuctionOrderPayInfoRequest(requestId).seed()
        return when (result) {
            is MessageResult -> Result.failure(Exception(result.message))
            is OkResult -> {
                Result.success(result.data.data)
            }
        }
    }

    override fun onLaunch(launchable: ActivityLaunchable, gameId: String) {

    }

    override suspend fun paymentFetchAlipayZFTInfo(): ValidatedResult<MarketBillOrderAlipayZFTInfoResponse> {
        return AlipayZftPayInfoRequest(requestId).seed()
    }

    override suspend fun paymentFetchWeChatPayInfo(): ValidatedResult<MarketBillOrderWeChatInfoResponse> {
        return WeChatPayInfoRequest(requestId).seed()
    }

    /**
     * Always fails, so picking an unsupported method gives an error and no data.
     */
    override suspend fun paymentFetchUnsupported(): Result<String> {
        return Result.failure(Exception("Not supported"))
    }

    override suspend fun paymentStateQuery(): Result<PayInfo.StateResult> {
        val result = AuctionBidPriceCheckRequest(requestId).seed()
        return when (result) {
            is MessageResult -> Result.failure(Exception(result.message))
            is OkResult -> {
                // The StateResult pairs the mapped state with this PayInfo, so callers can tell
                // which bid it belongs to.
                result.data.data.state.toPaymentState().let {
                    Result.success(PayInfo.StateResult(it, this))
                }
            }
        }
    }

    // Auction bids carry no extra payment info.
    override val extraInfo: String?
        get() = null

    companion object {
        /**
         * A null status and INIT both give UNKOWNN, not FAILED. Every CREATED variant, BUYOUT and
         * SUCCESS give PAID, so an outbid CREATED_OUT bid still reads as paid.
         */
        fun BidStatus?.toPaymentState(): PayInfo.PaymentState {
            return when (this) {
                null, BidStatus.INIT -> PayInfo.PaymentState.UNKOWNN
                BidStatus.FAIL, BidStatus.PAY_FAIL, BidStatus.CANCEL -> PayInfo.PaymentState.FAILED
                BidStatus.PAYING -> PayInfo.PaymentState.PAYING
                BidStatus.CREATED_LEADING, BidStatus.CREATED_OUT, BidStatus.CREATED, BidStatus.BUYOUT, BidStatus.SUCCESS -> {
                    PayInfo.PaymentState.PAID
                }
            }
        }
    }
}
