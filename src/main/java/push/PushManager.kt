package push

import android.content.Context
import app.notification.device.DeviceBindRequest
import app.notification.device.DeviceRegisterRequest
import app.push.PushInitCallback
import app.push.PushService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import util.Logger

/**
 * Ties this device's push id to the accounts logged in here: once the push client is up, and
 * again when the user changes; a log-out unties it from the account.
 */
object PushManager : PushInitCallback {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Registers the push id for the session that [context] runs in. */
    @Suppress("UNUSED_PARAMETER")
    fun bind(context: Context) {
        refresh()
    }

    /** Sends the push id with the current accounts to the server; nothing before the client has an id. */
    fun refresh() {
        val deviceId = PushService.getDevId() ?: return
        scope.launch {
            DeviceRegisterRequest(deviceId).execute()
        }
    }

    /**
     * Stops the pushes of [userId], who logs out, to this device: sent with the account's own
     * [sessionId], before the session ends.
     */
    suspend fun unbind(userId: String, sessionId: String) {
        val deviceId = PushService.getDevId() ?: return
        DeviceBindRequest(deviceId, userId, sessionId).execute()
    }

    override fun onInitSuccess() {
        refresh()
    }

    override fun onInitFailed(reason: String?) {
        Logger.log("push init failed: $reason")
    }
}
