/*
 * Sends a Volley request whose response body comes back as raw bytes, suspending the caller until
 * the queue reports success or failure. The constructor picks a retry policy by HTTP method.
 * execute installs completion callbacks before queuing the request. getBody and getHeaders supply
 * the optional body, the extra headers and a Cookie header.
 */
package com.netease.buff.core.network

import app.endpoints.ByteArrayRequest
import com.android.volley.DefaultRetryPolicy
import app.endpoints.SwitchableResponseListener
import app.endpoints.VolleyQueueHolder
import http.NameValuePair
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import kotlinx.coroutines.CompletableDeferred

class RawRequest(url: String,
                 params: Array<NameValuePair>? = null,
                 method: Int = Request.Method.GET,
                 private val postContent: ByteArray? = null,
                 private val extraHeaders: Map<String, String?>? = null,
                 private val extraCookies: List<Pair<String, String?>>? = null
) : ByteArrayRequest(url = url, params = params, method = method, listener = SwitchableResponseListener(null)) {

    init {
        // GET requests use Volley's default retry policy. Other methods get the 10-second
        // TimeoutRetryPolicy, which never retries.
        setRetryPolicy(
            if (method == Request.Method.GET)
                DefaultRetryPolicy()
            else
                TimeoutRetryPolicy.defaultPolicy()
        )
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<ByteArray>? {
        // A missing response or a missing body yields null rather than an empty success.
        val data = response?.data ?: return null
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response))
    }

    suspend fun execute(): RawResult {
        val result = CompletableDeferred<ByteArray>()
        // The callbacks are installed before the request is queued, so they are in place when the
        // queue delivers a result.
        listener.updateListeners({
            result.complete(it!!)
        }, {
            result.completeExceptionally(it ?: VolleyError("Error occurred with null error value"))
        })
        VolleyQueueHolder.addRequest(this)
        return try {
            RawResult.Success(result.await())
        } catch (volleyError: VolleyError) {
            // await rethrows the VolleyError passed to completeExceptionally. Its message, or its
            // toString when the message is null, becomes the failure reason.
            RawResult.Failure(volleyError.message ?: volleyError.toString(), volleyError.networkResponse)
        }
    }

    override fun getBody(): ByteArray? {
        return postContent
    }

    override fun getHeaders(): Map<String, String> {
        if (extraHeaders == null && extraCookies == null)
            return super.getHeaders()

        return super.getHeaders().toMutableMap().also { map ->
            // A null value removes that header
            extraHeaders?.forEach { (k, v) ->
                if (v == null)
                    map.remove(k)
                else
                    map[k] = v
            }
            extraCookies?.let {
                val sb = StringBuilder()
                // Cookies are joined with ";" and no space, and a null value is written as the
                // text null: [(a,1),(b,null)] gives "a=1;b=null".
                it.forEachIndexed { index, pair ->
                    if (index > 0)
                        sb.append(";")
                    sb.append("${pair.first}=${pair.second}")
                }
                // This overwrites any Cookie header from super or from extraHeaders, because the
                // extra headers are applied first.
                map["Cookie"] = sb.toString()
            }
        }
    }
}
