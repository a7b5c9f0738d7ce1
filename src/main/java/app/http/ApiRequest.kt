package app.http

import com.android.volley.Request
import com.android.volley.Response
import http.NameValuePair
import qt.Environment
import com.netease.buff.core.network.ApiRequest as JsonApiRequest

/**
 * A call to the API whose answer is not read as JSON: the subclass makes [T] of the bytes in
 * parseNetworkResponse. Like the JSON calls it sends [params] as the query and carries the
 * session cookie.
 */
abstract class ApiRequest<T>(
    method: Int,
    url: String,
    params: Array<NameValuePair>?,
    private val responseListener: Response.Listener<T>,
    errorListener: Response.ErrorListener
) : Request<T>(method, JsonApiRequest.withQuery(url, params), errorListener) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        val cookie = Environment.cookieFor(null)
        if (cookie.isNotEmpty()) {
            headers["Cookie"] = cookie
        }
        return headers
    }

    override fun deliverResponse(response: T) {
        responseListener.onResponse(response)
    }
}
