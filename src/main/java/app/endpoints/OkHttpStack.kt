/*
 * Lets Volley send requests through OkHttp. executeRequest turns a Volley request into an OkHttp
 * call with its headers, method and body, runs it synchronously, and returns the status, headers
 * and body stream as a Volley HttpResponse. Each request gets a fresh client so its timeouts
 * follow that request, while all clients from one instance share one connection pool.
 */
package app.endpoints

import com.android.volley.Header
import com.android.volley.Request.Method
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class OkHttpStack : BaseHttpStack() {

    override fun executeRequest(request: com.android.volley.Request<*>, additionalHeaders: Map<String, String>): HttpResponse {
        with(OkHttpClient.Builder()) {
            // timeoutMs is read on every execution, so a retry policy that changes its current
            // timeout affects the next attempt.
            val timeoutMillis = request.timeoutMs
            connectionPool(getConnectionPool())
            connectTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            readTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            writeTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            callTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)

            val requestBuilder = Request.Builder()
                .url(request.url)

            for ((header, value) in request.headers) {
                requestBuilder.addHeader(header, value)
            }

            // addHeader appends rather than replaces, so a name present in both maps is sent
            // twice, with the request's own header first.
            for ((header, value) in additionalHeaders) {
                requestBuilder.addHeader(header, value)
            }

            requestBuilder.applyMethod(request)

            return build().newCall(requestBuilder.build()).execute().run {
                val stream = body?.byteStream()
                // A missing body gives length 0, while OkHttp's -1 for an unknown length passes
                // through unchanged. The stream is left open for Volley to read.
                val contentLength = body?.contentLength()?.toInt() ?: 0
                HttpResponse(code, parseHeaders(headers), contentLength, stream)
            }
        }
    }

    /**
     * The pool is made on the first request and reused by every per-request client, so connections
     * carry over between calls.
     */
    private val connectionPoolLazy = lazy { ConnectionPool() }

    /**
     * Renamed on the JVM because the property's default getter would clash with the private
     * getConnectionPool() below.
     */
    @get:JvmName("connectionPoolValue")
    private val connectionPool by connectionPoolLazy

    private fun getConnectionPool() = connectionPool

    fun parseHeaders(responseHeaders: Headers): List<Header> =
        (0 until responseHeaders.size).map {
            Header(responseHeaders.name(it), responseHeaders.value(it))
        }

    companion object {

        fun buildRequestBody(r: com.android.volley.Request<*>): RequestBody =
            (r.body ?: ByteArray(0)).toRequestBody(r.bodyContentType.toMediaType())

        private fun Request.Builder.applyMethod(r: com.android.volley.Request<*>) {
            when (r.method) {
                // Without a body the builder keeps OkHttp's default GET; with a body the request
                // goes out as POST.
                Method.DEPRECATED_GET_OR_POST -> {
                    val body = r.body

                    if (body != null)
                        post(body.toRequestBody(r.bodyContentType.toMediaType()))
                }
                Method.GET -> {
                    get()
                }
                Method.POST -> {
                    post(buildRequestBody(r))
                }
                Method.PUT -> {
                    put(buildRequestBody(r))
                }
                Method.DELETE -> {
                    delete(buildRequestBody(r))
                }
                Method.HEAD -> {
                    head()
                }
                Method.OPTIONS -> {
                    method("OPTIONS", null)
                }
                Method.TRACE -> {
                    method("TRACE", null)
                }
                Method.PATCH -> {
                    patch(buildRequestBody(r))
                }
                else -> {
                    throw IllegalStateException("Unknown method type.")
                }
            }
        }
    }
}
