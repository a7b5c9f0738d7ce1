package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Turns the notifications of price changes of bookmarked items on or off. */
class AllowPriceChangeNotifyRequest(allow: Boolean) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.allowPriceChangeNotify(), null,
    FormEncoder.toJson(mapOf("allow_price_change_notify" to allow)).toByteArray()
)
