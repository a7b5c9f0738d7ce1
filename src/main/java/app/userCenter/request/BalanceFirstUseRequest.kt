/*
 * Posts the balance_first_use value as a one-entry JSON map, serialized with the Moshi map adapter
 * from FormEncoder.jsonConfig(), to the balance-first-use endpoint.
 */
package app.userCenter.request

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder

class BalanceFirstUseRequest(balanceFirstUse: String): ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.balanceFirstUse(),
    formData = FormEncoder.jsonConfig().moshi().adapter(Map::class.java).toJson(mapOf(
        "balance_first_use" to balanceFirstUse
    )).toByteArray()
)
