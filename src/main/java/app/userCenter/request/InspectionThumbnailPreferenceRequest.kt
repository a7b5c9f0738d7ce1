package app.userCenter.request

import com.netease.buff.account.model.InspectionThumbnailUserPreference
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Turns the inspection screenshots in goods lists [on] or off for the user. */
class InspectionThumbnailPreferenceRequest(on: Boolean) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiUrlBuilder.url("/account/api/prefer/preview_screenshots"),
    null,
    FormEncoder.toJson(
        mapOf("preview_screenshots" to if (on) "on" else "off")
    ).toByteArray()
)
