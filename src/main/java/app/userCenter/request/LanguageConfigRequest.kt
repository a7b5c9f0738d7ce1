package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Tells the server the language ([languageId], a language tag) the user reads the app in. */
class LanguageConfigRequest(languageId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.setLanguage(),
    null,
    FormEncoder.toJson(mapOf("language" to languageId)).toByteArray()
)
