package app.userCenter.request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_preferences.network.response.SupportedLanguagesResponse

/** Lists the languages the user may pick. */
class SupportedLanguagesRequest : ApiRequest<SupportedLanguagesResponse>(
    Method.GET,
    ApiUrlBuilder.url("/account/api/prefer/supported_language")
)
