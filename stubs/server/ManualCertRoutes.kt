/*
 * Stand-in for the app's API server: the manual real-name check (`/api/asset/manual_cert/`): a
 * signed-in user sends the pictures they uploaded (comma-joined URLs under "pictures"), which wait
 * for staff to review them; while one request waits, another is refused.
 */
package server

import java.net.URI
import java.util.WeakHashMap

object ManualCertRoutes {

    /** A request of [userId] with the server paths of its [pictures], in the order sent. */
    class Request(val userId: String, val pictures: List<String>, val createdAt: Long = ServerState.now())

    private val byState = WeakHashMap<ServerState, MutableMap<String, Request>>()

    /** The waiting requests of [state]'s server, by user id. */
    fun requests(state: ServerState): MutableMap<String, Request> =
        synchronized(byState) { byState.getOrPut(state) { LinkedHashMap() } }

    fun installManualCert(table: RouteTable) {
        table.post("/api/asset/manual_cert/", signedIn { call, state, user ->
            val paths = call.param("pictures").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
                .map { runCatching { URI(it).path }.getOrNull().orEmpty() }
            when {
                requests(state).containsKey(user.id) -> Answers.invalidArgument("A request is already waiting for review")
                paths.size != 2 -> Answers.invalidArgument("Both pictures are required")
                paths.any { it !in state.images } -> Answers.invalidArgument("A picture was not uploaded")
                else -> {
                    requests(state)[user.id] = Request(user.id, paths)
                    Answers.ok(linkedMapOf<String, Any?>())
                }
            }
        })
    }
}
