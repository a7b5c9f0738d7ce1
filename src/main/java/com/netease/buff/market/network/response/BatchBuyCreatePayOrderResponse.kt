package com.netease.buff.market.network.response

import com.android.volley.VolleyError
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.PaymentOrder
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
     * Payment order for one batch purchase, identified by batch_buy_id.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
            @Json(name = "batch_buy_id")
            val batchBuyId: String
    ): UniqueIdentifiable, PaymentOrder {

        override fun paymentId(): String {
            return batchBuyId
        }

        /**
         * A message result becomes a failure carrying only its message text.
         */
        override suspend fun paymentFetchNeteasePayInfo(): Result<NeteasePayInfoResponse.SdkData> {
            return when (val r = runInBackground { BatchBuyNeteasePayInfoRequest(batchBuyId).seed() }) {
                is MessageResult -> Result.failure(Exception(r.message))
                is OkResult -> Result.success(r.value.data)
            }
        }

        override fun paymentTitle(): String {
            TODO("Not yet implemented")
        }

        /**
         * Valid only when batch_buy_id passes the shared string check.
         */
        override fun isValid(): Boolean {
            return FieldValidator.validateString("batch_buy_id", batchBuyId)
        }

        override fun paymentLaunch(launchable: ActivityLaunchable, gameId: String) {
            // NOOP
        }

        /**
         * This order type has no Alipay ZFT path, so every call returns a network error.
         */
        override suspend fun paymentFetchAlipayZFTInfo(): ValidatedResult<MarketBillOrderAlipayZFTInfoResponse> {
            return MessageResult.NetworkError("Not supported", VolleyError())
        }

        /**
         * The WeChat request result is returned as is, errors included.
         */
        override suspend fun paymentFetchWeChatPayInfo(): ValidatedResult<MarketBillOrderWeChatInfoResponse> {
            return runInBackground { BatchBuyWeChatPayInfoRequest(batchBuyId).seed() }
        }

        /**
         * Order info is never available here, so every call fails.
         */
        override suspend fun paymentFetchOrderInfo(): Result<String> {
            return Result.failure(Exception("Not supported"))
        }

        override suspend fun paymentStateQuery(): Result<PaymentOrder.StateQueryResult> {
            // Request errors return a failure at once, before any status mapping.
            val r = when (val r = runInBackground { BatchBuyPayOrderStatusCheckRequest(batchBuyId).seed() }) {
                is MessageResult -> return Result.failure(Exception(r.message))
                is OkResult -> r.value.data
            }

            // PAYING with a payingCount above 0 maps to PAYING; a count of 0 or null maps to
            // PAYING_CONFIRMATION. Failure and both refund states map to FAILED, and unlisted
            // statuses fall to the unknown state.
            return Result.success(PaymentOrder.StateQueryResult(when (r.status) {
                MarketBatchBuyPayOrderStatusCheckResponse.Status.PAYING -> if ((r.payingCount ?: 0L) > 0L) PaymentOrder.State.PAYING else PaymentOrder.State.PAYING_CONFIRMATION
                MarketBatchBuyPayOrderStatusCheckResponse.Status.PAID_FAILED, MarketBatchBuyPayOrderStatusCheckResponse.Status.PAY_REFUNDING, MarketBatchBuyPayOrderStatusCheckResponse.Status.PAY_REFUNDING_SUCCESS -> PaymentOrder.State.FAILED
                MarketBatchBuyPayOrderStatusCheckResponse.Status.PAY_SUCCESS -> PaymentOrder.State.PAID
                else -> PaymentOrder.State.UNKOWNN
            }, this))
        }

        override fun paymentSubtitle(): String? {
            return null
        }

    }

}
