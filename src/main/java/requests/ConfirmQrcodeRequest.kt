package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Agrees to what the scanned QR code [itemId] asks: the login of another device, or a purchase. */
class ConfirmQrcodeRequest(itemId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.qrcodeConfirm(),
    null,
    FormEncoder.toJson(mapOf("id" to itemId)).toByteArray()
)
