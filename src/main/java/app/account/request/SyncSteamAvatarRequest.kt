/*
 * POSTs the chosen point amount, with support_zero_points set to true, as a JSON body to the
 * avatar sync endpoint.
 */
package app.account.request

import app.endpoints.ApiEndpoints
import app.endpoints.TimeoutPolicies
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_account.network.response.SyncSteamAvatarResponse
import ui.dialog.FormEncoder

/**
 * Moshi's Map adapter writes points as a JSON number and the flag as a boolean.
 */
class SyncSteamAvatarRequest(points: Int) :
        ApiRequest<SyncSteamAvatarResponse>(Method.POST, ApiEndpoints.syncAvatar(), null, FormEncoder.jsonConverter().moshi().adapter(Map::class.java).toJson(
            mapOf(
                "points" to points,
                "support_zero_points" to true
            )
        ).toByteArray()) {
    init {
        // Runs after the base constructor, replacing its retry policy with the short timeout
        // policy.
        setRetryPolicy(TimeoutPolicies.createShortTimeoutPolicy())
    }
}
