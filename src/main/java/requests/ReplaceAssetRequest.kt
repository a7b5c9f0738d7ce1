package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Puts the asset [assetId] in place of the asset of the sold bill order [billOrderId]. */
class ReplaceAssetRequest(billOrderId: String, assetId: String) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    url = ApiEndpoints.billOrderReplaceAsset(),
    data = FormEncoder.encode(mapOf("bill_order_id" to billOrderId, "assetid" to assetId)).toByteArray()
)
