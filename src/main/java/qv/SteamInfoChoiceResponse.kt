package qv

import api.BaseResponse
import com.netease.buff.widget.dialog.steamInfoChoice.SteamInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Steam profiles that are not the user's, to mix the user's own one into.
 */
@JsonClass(generateAdapter = true)
data class SteamInfoChoiceResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "items") val steamInfoList: List<SteamInfo> = emptyList()
    )
}
