package prefs

import app.settings.KeyJoiner
import com.netease.buff.core.model.config.SteamConfig
import preference.BooleanPreference
import preference.StringPreference
import qe.AppSession

/**
 * What the auto-retrieval settings keep about the user's Steam login: the auto-retrieval switch
 * as the server last told it ("1" on, "2" off), whether a Steam login must come first, and
 * whether the saved Steam cookie was found expired.
 */
object LoginPreferences : KeyJoiner() {

    private var autoRetrieval by StringPreference("login.auto_retrieval")

    private var steamLoginFirst by BooleanPreference("login.steam_login_enabled", false)

    private var cookieExpiredFlag by BooleanPreference("login.steam_cookie_expired", false)

    /** The auto-retrieval switch: "1" on, "2" off, null before the server told it. */
    fun autoRetrievalFlag(): String? = autoRetrieval

    fun saveAutoRetrieval(flag: String) {
        autoRetrieval = flag
    }

    /** Whether a Steam login cookie is saved for the user's bound Steam account. */
    fun hasSteamCookie(): Boolean = SteamConfig.isCookieSaved(AppSession.currentUser()?.steamId)

    /** Whether turning auto-retrieval on must go through the Steam login page first. */
    fun isSteamLoggedIn(): Boolean = steamLoginFirst

    fun setSteamLoginEnabled(enabled: Boolean) {
        steamLoginFirst = enabled
    }

    /** Whether the saved Steam cookie was found expired and not checked again since. */
    fun isCookieExpired(): Boolean = cookieExpiredFlag

    fun setCookieExpired(expired: Boolean) {
        cookieExpiredFlag = expired
    }
}
