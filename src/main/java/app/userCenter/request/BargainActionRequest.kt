/*
 * Posts the given id as bargain_id in a JSON body to the buyer bargain cancel endpoint.
 */
package app.userCenter.request

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder

class BargainActionRequest(id: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.buyerBargainCancel(),
    formData = FormEncoder.toJson(
        mapOf("bargain_id" to id)
    ).toByteArray()
) {

    /**
     * Replaces the inherited retry policy with a TimeoutRetryPolicy built from 7000, set once at
     * construction.
     */
    init {
        setRetryPolicy(TimeoutRetryPolicy(7000))
    }

}
