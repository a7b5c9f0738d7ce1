package authorization

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import com.netease.buff.account.model.User
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.BuffActivity
import com.netease.buff.settings_preferences.ui.activity.SteamSessionActivity
import kotlinx.coroutines.launch
import ui.dialog.DialogBuilderHelper

/**
 * The user's authorization for the market to use their Steam session (which automatic retrieval
 * needs).
 */
object AuthorizationFlow {

    /**
     * Fetches the authorization state; when it is given, runs [onAuthorized]. Otherwise asks the
     * user to give it: declining runs [onCancel]; accepting opens the authorization page, and once
     * the user is back the state is fetched again and [onReturned] goes on from it
     * ([UserInfoConfigStore.steamSessionAuthenticationState]).
     */
    suspend fun runAuthorization(activity: BuffActivity, onReturned: () -> Unit, onCancel: () -> Unit, onAuthorized: () -> Unit) {
        SwitchSettings.syncer.sync(SwitchSettings.Key.STEAM_SESSION_AUTHENTICATION_STATE)
        if (UserInfoConfigStore.steamSessionAuthenticationState == User.SteamSessionAuthorizationState.AUTHORIZED.id) {
            onAuthorized()
            return
        }
        DialogBuilderHelper.builder(activity)
            .setMessage(R.string.steam_session_authorization_prompt)
            .setPositiveButton(R.string.steam_session_authorize) { _, _ ->
                SteamSessionActivity.launch(activity)
                activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    private var left = false

                    override fun onPause(owner: LifecycleOwner) {
                        left = true
                    }

                    override fun onResume(owner: LifecycleOwner) {
                        if (!left) return
                        activity.lifecycle.removeObserver(this)
                        activity.launch {
                            SwitchSettings.syncer.sync(SwitchSettings.Key.STEAM_SESSION_AUTHENTICATION_STATE)
                            onReturned()
                        }
                    }
                })
            }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel() }
            .setCancelable(false)
            .show()
    }
}
