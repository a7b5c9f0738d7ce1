/*
 * Stand-in for the app's API server: a small in-memory HTTP server on loopback that answers the
 * API paths the app calls, from the state in [ServerState], through the route table in [Routes].
 */
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Serves [routes] over [state] on 127.0.0.1. Port 0 (the default) takes any free port; [baseUrl]
 * gives the address once [start] has run. Calls are handled one at a time, so handlers read and
 * change the state without locking.
 */
class ApiServer(
    private val port: Int = 0,
    val state: ServerState = ServerState.seeded(),
    val routes: RouteTable = Routes.standard(),
) {
    private var http: HttpServer? = null

    /** The server's address, e.g. `http://127.0.0.1:41234`, with no trailing slash. */
    val baseUrl: String
        get() {
            val server = http ?: throw IllegalStateException("server not started")
            return "http://127.0.0.1:${server.address.port}"
        }

    fun start(): ApiServer {
        check(http == null) { "server already started" }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun handle(exchange: HttpExchange) {
        val answer = try {
            val call = Call.from(exchange)
            val route = routes.find(call.method, call.path)
            when {
                route == null -> Answers.notFound(call.path)
                else -> synchronized(state) { route.handler(call, state) }
            }
        } catch (e: Exception) {
            Answers.internalError(e)
        }
        val bytes = answer.body.toByteArray(Charsets.UTF_8)
        if (answer.headers.none { it.first.equals("Content-Type", ignoreCase = true) }) {
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        }
        for ((name, value) in answer.headers) {
            exchange.responseHeaders.add(name, value)
        }
        exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
