package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_preferences.network.response.SetCurrencyResponse
import ui.dialog.FormEncoder

/** Shows the user's prices in the currency of [code] from now on. */
class SetCurrencyRequest(code: String) : ApiRequest<SetCurrencyResponse>(
    Method.POST,
    ApiEndpoints.setCurrency(),
    null,
    FormEncoder.toJson(mapOf("currency" to code)).toByteArray()
)
