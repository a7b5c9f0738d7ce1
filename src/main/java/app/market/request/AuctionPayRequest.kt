/*
 * Sends a POST to the auction join endpoint to pay for an auction order, with a form-encoded body.
 * The required fields are always sent, and each optional field is added only when it is present.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.PayMethodInfo
import ui.dialog.FormEncoder

class AuctionPayRequest(game: String, auctionOrderId: String, payPassword: String?, couponId: String?,
                        payMethodId: String,
                        foldContainsNonEpay: Boolean,
                        payChannelValue: PayMethodInfo.ChannelValue?,
                        steamId: String?) :
    ApiRequest<BasicJsonResponse>(Method.POST,
        endpoint = ApiEndpoints.auctionJoin(),
        postData = buildBody(game, auctionOrderId, payPassword, couponId, payMethodId, foldContainsNonEpay, payChannelValue, steamId),
    ) {
    companion object {
        private fun buildBody(game: String, auctionOrderId: String, payPassword: String?,
                              couponId: String?,
                              payMethodId: String,
                              foldContainsNonEpay: Boolean,
                              payChannelValue: PayMethodInfo.ChannelValue?,
                              steamId: String?): ByteArray {
            // The values mix strings with a Boolean, so the map is typed to hold any value, and
            // the string fields put in later still fit.
            val data = mutableMapOf(
                "game" to game,
                "auction_order_id" to auctionOrderId,
                "hide_non_epay" to foldContainsNonEpay,
                "pay_method" to payMethodId,
            )
            // Absent optional values leave their keys out of the body entirely rather than sending
            // them empty.
            if (payPassword != null) {
                data["password"] = payPassword
            }
            if (payChannelValue != null) {
                // A channel is sent only when both the channel and its id are non-null; a channel
                // without an id adds nothing.
                payChannelValue.id?.let { data["pay_channel"] = it }
            }
            if (couponId != null) {
                data["cdkey_id"] = couponId
            }
            if (steamId != null) {
                data["steamid"] = steamId
            }
            return FormEncoder.encode(data).toByteArray()
        }
    }
}
