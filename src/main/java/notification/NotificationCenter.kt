package notification

import android.content.Context
import app.notification.device.NotificationListRequest
import com.netease.buff.core.network.OkResult
import com.netease.buff.notification.model.NotificationResponse
import kotlinx.coroutines.Job
import qe.AppSession
import util.CoroutineLauncher
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the counts of new notifications for the logged-in user, as last fetched from the server.
 */
object NotificationCenter {

    /** The counts of new notifications by kind; empty until fetched, and after [reset]. */
    var counts: Map<String, Int>
        get() = NotificationCounts.counts
        private set(value) {
            NotificationCounts.update(value, AppSession.currentGame)
        }

    private var refreshJob: Job? = null

    private val userStates = ConcurrentHashMap<String, Map<String, Int>>()

    /** The last fetched counts of each account kept on the device, by user id. */
    fun stateByUser(): Map<String, Map<String, Int>> = userStates

    /** Keeps [state] as the counts of [userId]; null forgets that account. */
    fun updateUserState(userId: String, state: Map<String, Int>?) {
        if (state == null) {
            userStates.remove(userId)
        } else {
            userStates[userId] = state
        }
    }

    /** Forgets the counts, for a user who just logged in or out. A running fetch is dropped. */
    fun reset() {
        refreshJob?.cancel()
        refreshJob = null
        counts = emptyMap()
    }

    /** Forgets the counts and the counts kept for every account. */
    fun clearAll() {
        reset()
        userStates.clear()
    }

    /**
     * Fetches the counts again. A fetch that is still running is left to finish instead of
     * starting another; a failed fetch keeps the last counts.
     */
    @Suppress("UNUSED_PARAMETER")
    fun refresh(context: Context? = null) {
        if (refreshJob?.isActive == true) {
            return
        }
        refreshJob = CoroutineLauncher.launch {
            val result = NotificationListRequest(null).execute()
            if (result is OkResult<NotificationResponse>) {
                counts = result.data.data
                AppSession.userId?.let { updateUserState(it, counts) }
            }
        }
    }
}
