/*
 * Stand-in for the app's API server: the devices an account logged in on
 * (`/account/api/login_device`) and logging one of them out (`/account/api/login_device/kick`).
 * A device is a session: open sessions are logged in, closed ones are kept as logged out.
 */
package server

import java.util.WeakHashMap

/** What a login told about its device; kept per session token. */
class LoginDevice(val token: String, val userId: String, val name: String, val platform: String, val location: String?, val time: Long = ServerState.now())

private val devicesOfState = WeakHashMap<ServerState, MutableMap<String, LoginDevice>>()

/** The devices recorded on this server, by session token. */
val ServerState.loginDevices: MutableMap<String, LoginDevice>
    get() = synchronized(devicesOfState) { devicesOfState.getOrPut(this) { LinkedHashMap() } }

/** Opens a session for [user] from the device [name] and returns its token. */
fun ServerState.logInOnDevice(user: ServerState.User, name: String, platform: String = "android", location: String? = null): String =
    openSession(user).also { loginDevices[it] = LoginDevice(it, user.id, name, platform, location) }

fun installLoginDevices(table: RouteTable) {
    table.get("/account/api/login_device", signedIn { call, state, user ->
        val open = state.sessions.filterValues { it == user.id }.keys
        val recorded = state.loginDevices.values.filter { it.userId == user.id }
        // Open sessions that told nothing about their device are listed too.
        val devices = recorded + open.filter { it !in state.loginDevices }.map { LoginDevice(it, user.id, "Unknown device", "", null) }
        Answers.ok(Shapes.page(devices.sortedByDescending { it.time }, call.intParam("page_num", 1), call.intParam("page_size", 20)) { device ->
            linkedMapOf(
                "id" to device.token.take(12),
                "device_name" to device.name,
                "is_current" to (device.token == call.sessionToken),
                "location" to device.location,
                "logged_in" to (device.token in open),
                "platform" to device.platform,
                "time" to device.time,
            )
        })
    })
    table.post("/account/api/login_device/kick", signedIn { call, state, user ->
        val id = call.param("id") ?: call.param("user_login_id") ?: return@signedIn Answers.invalidArgument("id is required")
        val token = state.sessions.filterValues { it == user.id }.keys.firstOrNull { it.take(12) == id }
            ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No logged-in device $id")
        state.closeSession(token)
        Answers.ok(null)
    })
}
