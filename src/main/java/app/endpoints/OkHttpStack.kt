package app.endpoints

import j2.e_2
import j2.i_2
import k2.a_2
import k2.f_2
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class OkHttpStack : a_2() {

    override fun a(request: i_2<*>, additionalHeaders: Map<String, String>): f_2 {
        // A client is built for each request so its timeouts apply only to that request. The
        // shared pool still lets connections be reused across these clients.
        with(OkHttpClient.Builder()) {
            val timeoutMillis = request.y()
            connectionPool(getConnectionPool())
            connectTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            readTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            writeTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            // The same value limits each phase and also the whole call.
            callTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)

            val requestBuilder = Request.Builder()
                .url(request.A())

            // addHeader appends, so a name present in both maps is sent twice, not replaced.
            for ((header, value) in request.s()) {
                requestBuilder.addHeader(header, value)
            }

            for ((header, value) in additionalHeaders) {
                requestBuilder.addHeader(header, value)
            }

            requestBuilder.applyMethod(request)

            // execute blocks the calling thread. The body stream is passed on still open, so the
            // response is not closed here.
            return build().newCall(requestBuilder.build()).execute().run {
                val stream = body?.byteStream()
                // OkHttp reports -1 for an unknown length, and that is passed through. A missing
                // body gives 0.
                val contentLength = body?.contentLength()?.toInt() ?: 0
                f_2(code, parseHeaders(headers), contentLength, stream)
            }
        }
    }

    /**
     * One pool per stack instance, created on the first request.
     */
    private val connectionPoolLazy = lazy { ConnectionPool() }

    private val connectionPool by connectionPoolLazy

    private fun getConnectionPool() = connectionPool

    /**
     * Order and repeated names are kept. For example, two Set-Cookie headers give two entries.
     */
    fun parseHeaders(responseHeaders: Headers): List<e_2> =
        (0 until responseHeaders.size).map {
            e_2(responseHeaders.name(it), responseHeaders.value(it))
        }

    companion object {

        /**
         * A null body becomes an empty one, since OkHttp requires a body for POST, PUT and PATCH.
         */
        fun buildRequestBody(r: i_2<*>): RequestBody =
            (r.o() ?: ByteArray(0)).toRequestBody(r.p().toMediaType())

        // Volley method codes: -1 deprecated GET or POST, 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH
        private fun Request.Builder.applyMethod(r: i_2<*>) {
            when (r.t()) {
                -1 -> {
                    // A post happens only when a body exists. Otherwise the builder keeps its
                    // default GET.
                    val body = r.o()

                    if (body != null)
                        post(body.toRequestBody(r.p().toMediaType()))
                }
                0 -> {
                    get()
                }
                1 -> {
                    post(buildRequestBody(r))
                }
                2 -> {
                    put(buildRequestBody(r))
                }
                3 -> {
                    delete(buildRequestBody(r))
                }
                4 -> {
                    head()
                }
                5 -> {
                    method("OPTIONS", null)
                }
                6 -> {
                    method("TRACE", null)
                }
                7 -> {
                    patch(buildRequestBody(r))
                }
                else -> {
                    // An unknown code fails before any call is made.
                    throw IllegalStateException("Unknown method type.")
                }
            }
        }
    }
}
