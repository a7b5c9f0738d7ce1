/*
 * Stand-in for the app's API server: the push registration of a device (`/api/message/device/bind`,
 * `/unbind` at a log-out).
 * The app sends the push client's id of this installation ("reg_id") with the accounts logged in
 * on it: the current one ("primary", or "user_id" with that account's own session) and the others
 * ("other_user_ids", comma-joined); pushes for those accounts then go to this device.
 */
package server

import java.util.WeakHashMap

/** A device the pushes go to: its [primary] account (null when nobody is logged in) and the [others]. */
class PushDevice(val primary: String?, val others: List<String>)

private val pushDeviceTables = WeakHashMap<ServerState, MutableMap<String, PushDevice>>()

/** The devices registered for pushes, by push id. */
val ServerState.pushDevices: MutableMap<String, PushDevice>
    get() = synchronized(pushDeviceTables) { pushDeviceTables.getOrPut(this) { LinkedHashMap() } }

object PushDeviceRoutes {

    fun installPushDevices(table: RouteTable) {
        // The primary account must be the one whose session sent the call; the other accounts
        // must exist. A later registration of the same push id replaces the earlier one.
        table.post("/api/message/device/bind") { call, state ->
            val regId = call.param("reg_id")?.takeIf { it.isNotBlank() }
                ?: return@post Answers.invalidArgument("reg_id is required")
            val primary = (call.param("primary") ?: call.param("user_id"))?.takeIf { it.isNotBlank() }
            if (primary != null && state.userOfSession(call.sessionToken)?.id != primary) {
                return@post Answers.loginRequired()
            }
            val others = call.param("other_user_ids").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            others.firstOrNull { it !in state.users }?.let { return@post Answers.invalidArgument("Unknown user $it") }
            synchronized(state.pushDevices) { state.pushDevices[regId] = PushDevice(primary, others - setOfNotNull(primary)) }
            Answers.ok(null)
        }
        // A log-out: the account ("user_id") no longer gets its pushes on the device; the device
        // keeps the others.
        table.post("/api/message/device/unbind") { call, state ->
            val regId = call.param("reg_id")?.takeIf { it.isNotBlank() }
                ?: return@post Answers.invalidArgument("reg_id is required")
            val userId = call.param("user_id")?.takeIf { it.isNotBlank() }
                ?: return@post Answers.invalidArgument("user_id is required")
            synchronized(state.pushDevices) {
                state.pushDevices[regId]?.let { device ->
                    state.pushDevices[regId] = PushDevice(device.primary.takeIf { it != userId }, device.others - userId)
                }
            }
            Answers.ok(null)
        }
    }
}
