package solrelin

import androidx.lifecycle.ViewModel
import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.network.MessageResult
import kotlinx.coroutines.flow.MutableStateFlow
import qe.AppSession

/**
 * Holds the state of the Steam settings screen's retrieval flow ([SolreLinState]) across
 * configuration changes; the screen collects [state] and moves it on.
 */
class SolreLinViewModel : ViewModel() {

    /** The flow's current state; [SolreLinState.None] until the screen starts a flow. */
    val state: MutableStateFlow<SolreLinState> = MutableStateFlow(SolreLinState.None)

    /** The Steam id bound to the current user, null when none is. */
    val steamId: String?
        get() = AppSession.currentUser()?.steamId

    /**
     * Reloads the user info and answers the Steam id now bound to the user; a failure carries the
     * server's message, or none when the user simply has no Steam id bound yet.
     */
    suspend fun retrieveSteamId(): Result<String> {
        val result = UserRequest().execute()
        if (result is MessageResult) {
            return Result.failure(IllegalStateException(result.message))
        }
        val id = steamId
        return if (id.isNullOrBlank()) Result.failure(IllegalStateException("")) else Result.success(id)
    }
}
