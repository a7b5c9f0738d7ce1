package screenshot

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.manualConfirm.ScreenShotInfo

/**
 * Attaches the uploaded screenshot at [url] to the manual confirmation of [info]'s bill order.
 */
class ScreenShotSubmitRequest(info: ScreenShotInfo, url: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.billOrderManualConfirmImage(),
    body = mapOf(
        "bill_order_id" to info.billOrderId,
        "game" to info.game,
        "key" to info.key,
        "selector" to info.selector,
        "url" to url
    )
)
