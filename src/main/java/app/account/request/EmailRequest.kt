package app.account.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Sets the signed-in account's e-mail address to [email]. */
class EmailRequest(email: String) :
    ApiRequest<BasicJsonResponse>(Method.POST, ApiEndpoints.email(), null, FormEncoder.toJson(
        mapOf("email" to email)
    ).toByteArray())
