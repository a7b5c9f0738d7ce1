package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.image_recognition.response.SearchByImageResponse
import ui.dialog.FormEncoder

/** Searches goods by the picture uploaded to [imageUrl]. */
class SearchByImageRequest(imageUrl: String) : ApiRequest<SearchByImageResponse>(
    Method.POST,
    ApiEndpoints.searchByImage(),
    null,
    FormEncoder.toJson(mapOf("image_url" to imageUrl)).toByteArray()
)
