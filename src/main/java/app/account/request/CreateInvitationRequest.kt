package app.account.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Accepts the invitation of the user whose invitation code is [inviteCode]. */
class CreateInvitationRequest(inviteCode: String) :
    ApiRequest<BasicJsonResponse>(Method.POST, ApiEndpoints.createInvitationWithCode(), null, FormEncoder.toJson(
        mapOf("invite_code" to inviteCode)
    ).toByteArray())
