package fetch

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.squareup.moshi.Json
import http.NameValuePair
import prefs.LoginPreferences

/**
 * Fetches the user's settings switches from the user meta; the auto-retrieval switch is kept in
 * [LoginPreferences] ("1" on, "2" off).
 */
object SettingsFetcher {

    /** The switches that can be fetched, by their user meta key. */
    enum class Feature(val key: String) {
        ALLOW_AUTO_RETRIEVAL("auto_accept_state"),
        SHOW_ALLOW_AUTO_RETRIEVAL("show_auto_accept_state")
    }

    /** The user meta values asked for, by key. */
    class SettingsResponse(@Json(name = "data") val data: Data) : BaseResponse() {
        class Data(@Json(name = "user_meta") val userMeta: Map<String, Any?> = emptyMap())
    }

    private class SettingsRequest(features: Array<Feature>) : ApiRequest<SettingsResponse>(
        url = ApiEndpoints.userMeta(),
        params = arrayOf(NameValuePair("keys", features.joinToString(",") { it.key }))
    )

    suspend fun fetch(features: Array<Feature>): ValidatedResult<SettingsResponse> {
        val result = SettingsRequest(features).execute()
        if (result is OkResult) {
            val autoRetrieval = when (val value = result.data.data.userMeta[Feature.ALLOW_AUTO_RETRIEVAL.key]) {
                null -> null
                is Boolean -> if (value) "1" else "2"
                is Number -> value.toInt().toString()
                else -> value.toString()
            }
            autoRetrieval?.let { LoginPreferences.saveAutoRetrieval(it) }
        }
        return result
    }
}
