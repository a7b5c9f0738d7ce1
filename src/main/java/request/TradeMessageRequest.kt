package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Turns one kind of trade push notification ([type], a [NotifyType] value) on or off. */
class TradeMessageRequest(type: String, allow: Boolean) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.allowMarketTradePush(), null,
    FormEncoder.toJson(mapOf("type" to type, "allow" to allow)).toByteArray()
) {

    /** The kinds of trade push notification, by the preference names of the user's profile. */
    enum class NotifyType(val value: String) {
        BARGAIN_REJECTED("allow_bargain_rejected_push"),
        DELIVERY("allow_deliver_push"),
        BARGAIN_CHAT("allow_bargain_chat_message_push"),
        AUCTION_PUSH("allow_auction_push")
    }
}
