package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Turns the social push notifications ([allowPush]) and their extra kind ([allowPushExtra]) on or off. */
class PushSettingRequest(allowPush: Boolean, allowPushExtra: Boolean) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.allowSocialPush(), null,
    FormEncoder.toJson(mapOf("allow_social_push" to allowPush, "allow_social_push_extra" to allowPushExtra)).toByteArray()
)
