package steamcookie

import android.content.Context
import app.userCenter.request.SyncSteamCookieToServerRequest
import com.netease.buff.core.model.config.SteamConfig
import qe.AppSession

/**
 * The Steam login cookie of the user's bound Steam account, as the app's Steam pages saved it,
 * and its copy on the server.
 */
object SteamCookieManager {

    /** Whether a Steam login cookie is saved for the bound Steam account. */
    fun hasCookie(): Boolean = SteamConfig.isCookieSaved(AppSession.currentUser()?.steamId)

    /**
     * Makes sure the server has the saved Steam cookie before Steam settings are read through it:
     * calls [onStart], then syncs the saved cookie and calls [onOk] or, when the sync fails,
     * [onFail]. Without a saved cookie there is nothing to sync and [onOk] follows at once (the
     * flow then asks for a Steam login).
     */
    fun ensureCookie(context: Context, onStart: () -> Unit, onFail: () -> Unit, onOk: () -> Unit) {
        onStart()
        val steamId = AppSession.currentUser()?.steamId
        if (steamId.isNullOrBlank() || !SteamConfig.isCookieSaved(steamId)) {
            onOk()
            return
        }
        SyncSteamCookieToServerRequest.sync(SteamConfig.getCookie(steamId), steamId, { onFail() }, { onOk() })
    }
}
