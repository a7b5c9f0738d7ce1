/*
 * Creates a buy order by POSTing form fields for price, count, pay method, steamid and, when
 * present, a password and pay channel. Before the normal typed parsing, it decodes the raw
 * response body and checks it for two duplicate-order codes. On a match it records the conflicting
 * order and goods ids in two public fields, which callers read once the request has been answered.
 * A constructor flag can also suppress the global confirm prompt for this request.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.SpecificType
import com.netease.buff.market.network.response.BuyOrderAlreadyThereResponse
import com.netease.buff.market.network.response.BuyOrderResponse
import com.android.volley.NetworkResponse
import com.android.volley.Response
import ui.dialog.FormEncoder

class BuyOrderRequest(
    gameId: String,
    goodsId: String,
    price: String,
    count: Int,
    allowCD: Boolean,
    payMethodId: String,
    payPassword: String?,
    specific: List<SpecificType>,
    foldContainsNonEpay: Boolean,
    payChannelValue: PayMethodInfo.ChannelValue?,
    val ignoredGlobalConfirmPrompt: Boolean,
    steamId: String
) : ApiRequest<BuyOrderResponse>(
    method = Method.POST,
    url = ApiEndpoints.buyOrderCreate(),
    postBody = body(
        gameId,
        goodsId,
        price,
        count,
        allowCD,
        payMethodId,
        payPassword,
        specific,
        foldContainsNonEpay,
        payChannelValue,
        steamId
    ),
    steamId = steamId
) {
    /**
     * Both fields stay null until a parsed response carries one of the two duplicate codes, and
     * they are assigned only in parseNetworkResponse.
     */
    var existingOrderId: String? = null
    var existingGoodsId: String? = null

    /**
     * The body is decoded as UTF-8 and parsed once as BuyOrderAlreadyThereResponse. A null result
     * leaves both fields untouched. The same response is then passed to super for the regular
     * BuyOrderResponse, so the body is parsed twice.
     */
    override fun parseNetworkResponse(response: NetworkResponse): Response<BuyOrderResponse> {
        // Remember the conflicting order when the server reports a duplicate buy order.
        FormEncoder.parser().parse(
            String(response.data, Charsets.UTF_8),
            BuyOrderAlreadyThereResponse::class.java, false, false
        )?.let {
            // Only these two exact code strings count. Any other code leaves existingOrderId and
            // existingGoodsId as they were.
            if (it.code == "BuyOrder Goods Already Buy" || it.code == "BuyOrder Duplicate Conditions") {
                existingOrderId = it.data.orderId
                existingGoodsId = it.data.goodsId
            }
        }
        return super.parseNetworkResponse(response)
    }

    override fun handleConfirmEntry(confirmEntry: PromptTextConfig) {
        // With the flag set, the confirm entry is dropped without reaching the base handling.
        if (ignoredGlobalConfirmPrompt) return
        super.handleConfirmEntry(confirmEntry)
    }

    companion object {
        /**
         * steamId goes both into the body as "steamid" and to the superclass constructor. The
         * "specific" list is handed to FormEncoder as it is.
         */
        private fun body(
            gameId: String,
            goodsId: String,
            price: String,
            count: Int,
            allowCD: Boolean,
            payMethodId: String,
            payPassword: String?,
            specific: List<SpecificType>,
            foldContainsNonEpay: Boolean,
            payChannelValue: PayMethodInfo.ChannelValue?,
            steamId: String
        ): ByteArray {
            return FormEncoder.encode(
                mutableMapOf<String, Any>(
                    "game" to gameId,
                    "goods_id" to goodsId,
                    "price" to price,
                    "num" to count,
                    "allow_tradable_cooldown" to allowCD,
                    "specific" to specific,
                    "pay_method" to payMethodId,
                    "hide_non_epay" to foldContainsNonEpay,
                    "steamid" to steamId
                ).apply {
                    // This is a null check, not a blank check, so an empty password is still sent.
                    if (payPassword != null) put("password", payPassword)
                }.apply {
                    // A null channel and a channel whose id is null both leave "pay_channel" out
                    // of the body.
                    val id = payChannelValue?.id
                    if (id != null) {
                        put("pay_channel", id)
                    }
                }
            ).toByteArray(Charsets.UTF_8)
        }
    }
}
