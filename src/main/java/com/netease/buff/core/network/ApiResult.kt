/*
 * Turns a success flag plus an optional Volley error or parsed body into a ValidatedResult.
 * toValidatedResult feeds the body or the error to a ValidResponseListener. Each of its callbacks
 * records an OkResult or a MessageResult variant, and the method returns whatever was recorded.
 */
package com.netease.buff.core.network

import app.endpoints.BroadcastMessenger
import app.endpoints.OkResult
import api.BaseResponse
import com.android.volley.VolleyError
import com.netease.buff.core.model.BasicJsonResponse

open class ApiResult<T : BaseResponse>(
        val success: Boolean,
        val error: VolleyError? = null,
        val data: T? = null
) {

    /**
     * Relies on onResponse or onErrorResponse calling a callback before it returns, or result!!
     * throws. If several are called, the last one wins.
     */
    open fun toValidatedResult(): ValidatedResult<T> {
        var result: ValidatedResult<T>? = null
        val listener = object : ValidResponseListener<T>() {
            override fun onBusinessError(code: String, reason: String, handledGlobally: Boolean, response: BasicJsonResponse) {
                result = MessageResult.BusinessError(code, reason, handledGlobally, response)
            }

            override fun onNetworkError(reason: String, error: VolleyError) {
                result = MessageResult.NetworkError(reason, error)
            }

            override fun onExpectedError(response: T) {
                result = MessageResult.ExpectedError(response.message, response)
            }

            override fun onNullResponse(response: T?) {
                // A null response, or one whose message is null, takes the shared default error
                // text as its reason.
                val reason = response?.message ?: BroadcastMessenger.defaultErrorText
                result = MessageResult.NullResponse(reason, response)
            }

            override fun onNotOkResponse(response: T) {
                result = MessageResult.NotOkResponse(response.message, response)
            }

            override fun onSuccessResponse(response: T) {
                result = OkResult(response)
            }
        }

        if (success) {
            listener.onResponse(data)
        } else {
            // A failed result with no stored error still goes through onErrorResponse, using a
            // fresh VolleyError, so that callback is always given a non-null error.
            listener.onErrorResponse(error ?: VolleyError())
        }

        return result!!
    }
}
