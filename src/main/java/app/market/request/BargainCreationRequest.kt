/*
 * Creates a bargain on a sell order by POSTing a form body with the price, payment method,
 * account, and an optional message, password and pay channel. The steamId serves both as the
 * steamid body field and as the base class accountKey. The retry policy is
 * TimeoutRetryPolicy(7000).
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.BargainCreationResponse
import ui.dialog.FormEncoder

class BargainCreationRequest(
    sellOrderId: String,
    price: String,
    payMethodId: String,
    buyerMessage: String?,
    payPassword: String?,
    foldContainsNonEpay: Boolean,
    payChannelValue: PayMethodInfo.ChannelValue?,
    steamId: String
) : ApiRequest<BargainCreationResponse>(
    method = Method.POST,
    endPoint = ApiEndpoints.buyerBargainCreate(),
    bodyParams = buildBody(
        sellOrderId,
        price,
        payMethodId,
        buyerMessage,
        payPassword,
        foldContainsNonEpay,
        payChannelValue,
        steamId
    ),
    accountKey = steamId
) {
    companion object {
        fun buildBody(
            sellOrderId: String,
            price: String,
            payMethodId: String,
            buyerMessage: String?,
            payPassword: String?,
            foldContainsNonEpay: Boolean,
            payChannelValue: PayMethodInfo.ChannelValue?,
            steamId: String
        ): ByteArray {
            // Every value is a string in a LinkedHashMap, so iteration follows insertion order:
            // sell_order_id, price, pay_method and steamid, then the optional fields as they are
            // added.
            val params = LinkedHashMap<String, String>()
            params["sell_order_id"] = sellOrderId
            params["price"] = price
            params["pay_method"] = payMethodId
            params["steamid"] = steamId
            // The message and password are checked only for null, so an empty message is still
            // sent as buyer_message.
            buyerMessage?.let {
                params["buyer_message"] = buyerMessage
            }
            payPassword?.let {
                params["password"] = payPassword
            }
            // hide_non_epay is always present, as the text "true" or "false", unlike the optional
            // keys around it.
            params["hide_non_epay"] = foldContainsNonEpay.toString()

            // pay_channel needs both the channel and its id to be non-null.
            payChannelValue?.id?.let {
                params["pay_channel"] = it
            }
            return FormEncoder.encode(params).toByteArray(Charsets.UTF_8)
        }

    }

    init {
        retryPolicy = TimeoutRetryPolicy(7000)
    }
}
