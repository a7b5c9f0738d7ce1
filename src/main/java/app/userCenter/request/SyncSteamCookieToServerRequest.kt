/*
 * Pushes a Steam cookie to the server through the manual plus buyer send-offer endpoint, with
 * only_sync_cookie set to 1. The companion's sync launches a coroutine on the main dispatcher and
 * awaits the request through CoroutineLauncher.withResult. It then calls exactly one of its two
 * callbacks on that same dispatcher.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import app.endpoints.OkResult
import com.android.volley.DefaultRetryPolicy
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiCrypt
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import util.CoroutineLauncher
import coroutine.DispatcherHolder

class SyncSteamCookieToServerRequest(cookie: String, steamId: String)
    : ApiRequest<BasicJsonResponse>(requestMethod = Method.POST,
        endpoint = ApiEndpoints.manualPlusBuyerSendOffer(),
        body = (mapOf("buyer_info" to ApiCrypt.encrypt(cookie), "steamid" to steamId, "only_sync_cookie" to "1")),
        acceptSteamSessionExpiredMessageIssue = steamId) {

    companion object {
        /**
         * onFailed receives the whole MessageResult, while onSucceed takes no argument because the
         * response body is not used.
         */
        fun sync(cookie: String, steamId:String, onFailed: (MessageResult<BasicJsonResponse>) -> Unit, onSucceed: () -> Unit) {
            CoroutineLauncher.launch (DispatcherHolder.main) {
                when (val result = CoroutineLauncher.withResult { SyncSteamCookieToServerRequest(cookie, steamId).seed() }) {
                    is MessageResult -> onFailed(result)
                    is OkResult -> onSucceed()
                }
            }
        }
    }

    init {
        // Every instance is given Volley's DefaultRetryPolicy.
        setRetryPolicy(DefaultRetryPolicy())
    }
}
