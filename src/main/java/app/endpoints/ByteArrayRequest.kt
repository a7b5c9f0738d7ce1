/*
 * Base for ApiRequests returning raw bytes; one SwitchableResponseListener serves as both success
 * and error listener and stays reachable for retargeting.
 */
package app.endpoints

import app.http.ApiRequest
import http.NameValuePair

abstract class ByteArrayRequest(
    url: String,
    params: Array<NameValuePair>?,
    method: Int,
    val listener: SwitchableResponseListener<ByteArray>
) : ApiRequest<ByteArray>(method, url, params, listener, listener)
