package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_preferences.network.response.SupportedCurrenciesResponse

/** Lists the currencies the user may show prices in. */
class CurrencyListRequest : ApiRequest<SupportedCurrenciesResponse>(Method.GET, ApiEndpoints.supportedCurrency())
