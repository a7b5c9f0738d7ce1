package app.prefs.network

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.OkResult
import com.netease.buff.settings_preferences.network.response.InspectionThumbnailBackgroundsResponse

/** Fetches the backgrounds the inspection screenshots may be drawn on. */
class ThumbnailRepository {

    /** Asks for the backgrounds. */
    class BackgroundsRequest : ApiRequest<InspectionThumbnailBackgroundsResponse>(Method.GET, ApiEndpoints.inspectionThumbnailBackgrounds())

    /** The backgrounds; null when the request failed. */
    suspend fun fetch(): OkResult<InspectionThumbnailBackgroundsResponse>? = BackgroundsRequest().execute() as? OkResult
}
