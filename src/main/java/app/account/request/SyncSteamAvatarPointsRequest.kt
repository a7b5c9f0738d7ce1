/*
 * Queries the avatar-sync point count with support_zero_points=1 and keeps the returned points in
 * a shared companion field.
 */
package app.account.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_account.network.response.SyncSteamAvatarPointsResponse
import http.NameValuePair

class SyncSteamAvatarPointsRequest(private val ignoreGlobalCodes: Boolean = false) :
        ApiRequest<SyncSteamAvatarPointsResponse>(Method.GET, ApiEndpoints.syncAvatarPoints(), arrayOf(NameValuePair("support_zero_points", "1"))) {

    /**
     * Runs the base handler first, then records data.data.points for later reads through
     * cachedPoints.
     */
    override fun onDataReceived(data: SyncSteamAvatarPointsResponse) {
        super.onDataReceived(data)
        cachedPoints = data.data.points
    }

    /**
     * When ignoreGlobalCodes is true, this returns false without calling the base check.
     */
    override fun checkResponse(response: BaseResponse): Boolean {
        return if (ignoreGlobalCodes) {
            false
        } else {
            super.checkResponse(response)
        }
    }

    companion object {
        /**
         * Stays null until a response arrives, and only this class can set it.
         */
        var cachedPoints: Int? = null
            private set
    }
}
