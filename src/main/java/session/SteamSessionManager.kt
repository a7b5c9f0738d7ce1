package session

import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.account.model.User

/** The state of the user's Steam session authorization, from the user meta. */
object SteamSessionManager {

    /** Whether the Steam session is authorized. */
    fun isActive(): Boolean =
        UserInfoConfigStore.steamSessionAuthenticationState == User.SteamSessionAuthorizationState.AUTHORIZED.id
}
