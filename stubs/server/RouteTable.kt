/*
 * Stand-in for the app's API server: the route table, method + path to a handler over the state.
 */
package server

typealias Handler = (Call, ServerState) -> Answer

class Route(val method: String, val path: String, val handler: Handler)

/**
 * Paths are matched exactly, without the query and ignoring one trailing slash; a `{name}`
 * segment of a route's path takes any one segment. A route with
 * method "*" answers any method. To add a path: `table.get("/api/x") { call, state -> ... }`,
 * or `signedIn` for a path that needs a logged-in user.
 */
class RouteTable {
    private val routes = LinkedHashMap<String, Route>()

    fun add(method: String, path: String, handler: Handler): RouteTable {
        routes[key(method, path)] = Route(method, normalize(path), handler)
        return this
    }

    fun get(path: String, handler: Handler) = add("GET", path, handler)

    fun post(path: String, handler: Handler) = add("POST", path, handler)

    fun any(path: String, handler: Handler) = add("*", path, handler)

    fun find(method: String, path: String): Route? =
        routes[key(method, path)] ?: routes[key("*", path)] ?: routes.values.firstOrNull { route ->
            (route.method == method.uppercase() || route.method == "*") && fits(route.path, normalize(path))
        }

    /** Whether [path] fits [pattern], whose `{name}` segments take any one segment. */
    private fun fits(pattern: String, path: String): Boolean {
        val want = pattern.split('/')
        val have = path.split('/')
        return '{' in pattern && want.size == have.size && want.indices.all { want[it] == have[it] || want[it].startsWith("{") }
    }

    val paths: List<String>
        get() = routes.values.map { "${it.method} ${it.path}" }

    private fun key(method: String, path: String) = method.uppercase() + " " + normalize(path)

    private fun normalize(path: String) = if (path.length > 1) path.trimEnd('/') else path
}

/** Wraps [handler] so it runs only with a signed-in user; others get the login-required answer. */
fun signedIn(handler: (Call, ServerState, ServerState.User) -> Answer): Handler = { call, state ->
    val user = state.userOfSession(call.sessionToken)
    if (user == null) Answers.loginRequired() else handler(call, state, user)
}
