/*
 * Models the reply to creating a pay order for a batch buy, whose data names the batch and serves
 * as the payment source. Data implements PayInfo by running batch-buy requests keyed by batchBuyId
 * in the background and converting their results into the shapes PayInfo declares. Only the
 * NeteasePay and WeChat fetchers send requests; the Alipay ZFT and unsupported paths fail at once.
 * paymentStateQuery maps the server's order state onto PayInfo.PaymentState.
 */
package com.netease.buff.market.network.response

import com.android.volley.VolleyError
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.PayInfo
import com.netease.buff.userCenter.network.response.MarketBatchBuyPayOrderStatusCheckResponse
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import extensions.runInBackground
import request.BatchBuyNeteasePayInfoRequest
import request.BatchBuyPayOrderStatusCheckRequest
import request.BatchBuyWeChatPayInfoRequest
import app.endpoints.OkResult
import ui.dialog.FieldValidator
import api.BaseResponse
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class BatchBuyCreatePayOrderResponse(
        @Json(name = "data")
        val data: Data
): BaseResponse() {

    override fun isValid(): Boolean {
        return data.isValid()
    }

    /**
     * payMethodId falls back to an empty string and hint to null when their keys are absent. The
     * response is valid only if batchBuyId passes FieldValidator.validateString.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
            @Json(name = "batch_buy_id")
            val batchBuyId: String,
            @Json(name = "pay_method")
            override val payMethodId: String = "",
            @Json(name = "hint")
            val hint: String? = null
    ): UniqueIdentifiable, PayInfo {

        override val id: String
            get() = batchBuyId

        override val extraInfo: String?
            get() = null

        override suspend fun paymentFetchNeteasePayInfo(): Result<NeteasePayInfoResponse.SdkData> {
            // An error result becomes a failed Result carrying the server message; a success
            // unwraps the SDK data from the response body.
            return when (val result = runInBackground { BatchBuyNeteasePayInfoRequest(batchBuyId).seed() }) {
                is MessageResult -> Result.failure(Exception(result.message))
                is OkResult -> Result.success(result.data.data)
            }
        }

        override fun isValid(): Boolean {
            return FieldValidator.validateString("batch_buy_id", batchBuyId)
        }

        override fun onLaunch(launchable: ActivityLaunchable, gameId: String) {
            // NOOP
        }

        override suspend fun paymentFetchAlipayZFTInfo(): ValidatedResult<MarketBillOrderAlipayZFTInfoResponse> {
            // Returns a NetworkError built from a new VolleyError without sending any request.
            return MessageResult.NetworkError("Not supported", VolleyError())
        }

        override suspend fun paymentFetchWeChatPayInfo(): ValidatedResult<MarketBillOrderWeChatInfoResponse> {
            // Unlike the NeteasePay fetcher, this returns the result as it is, so callers handle
            // MessageResult themselves.
            return runInBackground { BatchBuyWeChatPayInfoRequest(batchBuyId).seed() }
        }

        override suspend fun paymentFetchUnsupported(): Result<String> {
            return Result.failure(Exception("Not supported"))
        }

        override suspend fun paymentStateQuery(): Result<PayInfo.StateResult> {
            // A failed status check returns early from the function, with the server message as
            // the failure.
            val status = when (val result = runInBackground { BatchBuyPayOrderStatusCheckRequest(batchBuyId).seed() }) {
                is MessageResult -> return Result.failure(Exception(result.message))
                is OkResult -> result.data.data
            }

            return Result.success(PayInfo.StateResult(when (status.state) {
                // A paying order with a positive payingCount is PAYING, and a count of 0 or null
                // gives PAYING_CONFIRMATION. For example, payingCount = null is read as 0L, so the
                // result is PAYING_CONFIRMATION.
                MarketBatchBuyPayOrderStatusCheckResponse.PayOrderState.PAYING -> if ((status.payingCount ?: 0L) > 0L) PayInfo.PaymentState.PAYING else PayInfo.PaymentState.PAYING_CONFIRMATION
                // The failed state and both refund states all report FAILED. Any state not named
                // in these branches falls to UNKOWNN, and the result carries this Data object.
                MarketBatchBuyPayOrderStatusCheckResponse.PayOrderState.PAID_FAILED, MarketBatchBuyPayOrderStatusCheckResponse.PayOrderState.PAY_REFUNDING, MarketBatchBuyPayOrderStatusCheckResponse.PayOrderState.PAY_REFUNDING_SUCCESS -> PayInfo.PaymentState.FAILED
                MarketBatchBuyPayOrderStatusCheckResponse.PayOrderState.PAY_SUCCESS -> PayInfo.PaymentState.PAID
                else -> PayInfo.PaymentState.UNKOWNN
            }, this))
        }

    }

}
