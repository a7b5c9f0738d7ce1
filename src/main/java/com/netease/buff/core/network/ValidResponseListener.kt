/*
 * Sorts each Volley result for a BaseResponse into one of six abstract callbacks, logging along
 * the way according to the open log flags. onResponse handles delivered bodies: null, invalid,
 * coded "OK", or any other code. onErrorResponse handles failures by error type: business errors
 * carried by ApiRequest.BasicError, ExpectedError bodies, and everything else as a network error
 * with a localized message. Subclasses implement the callbacks and may override the flags to turn
 * logging on or off.
 */
package com.netease.buff.core.network

import com.android.volley.VolleyError
import com.netease.buff.core.CoreSingleton
import com.netease.buff.core.model.BasicJsonResponse
import api.BaseResponse
import net.ResponseListener
import com.netease.buff.R
import ui.dialog.FormEncoder
import app.util.ResourceStrings as Res

/**
 * A [ResponseListener] that dispatches responses and errors to separate callbacks and logs them.
 */
abstract class ValidResponseListener<T : BaseResponse> : ResponseListener<T>() {

    /**
     * Gates logging for a null response, for the not-found path and for the catch-all error path.
     */
    open val logErrors: Boolean = true

    /**
     * Off by default, so OK responses are logged, as the whole response encoded with FormEncoder,
     * only when a subclass opts in.
     */
    open val logSuccessResponses: Boolean = false

    open val logNotOkResponses: Boolean = true

    /**
     * Gates logging of responses that fail isValid() in onResponse. ExpectedError in
     * onErrorResponse is gated by logFailedResponses instead.
     */
    open val logExpectedErrors: Boolean = true

    open val logFailedResponses: Boolean = true

    /**
     * Called with null when no body arrived, and with the response itself when it fails isValid(),
     * so implementations must accept both.
     */
    abstract fun onNullResponse(response: T?)

    abstract fun onSuccessResponse(response: T)

    abstract fun onNotOkResponse(response: T)

    abstract fun onExpectedError(response: T)

    abstract fun onBusinessError(code: String, reason: String, handledGlobally: Boolean, response: BasicJsonResponse)

    abstract fun onNetworkError(reason: String, error: VolleyError)

    /**
     * Returns true if a 404 error is handled here; it is then only logged.
     */
    fun handleNotFound(error: VolleyError): Boolean {
        return false
    }

    override fun onResponse(response: T?) {
        if (response == null) {
            onNullResponse(null)
            if (logErrors) {
                CoreSingleton.logError("invalid, null")
            }
        } else if (response.isValid()) {
            // Only the exact code "OK" counts as success. Any other code on a valid response goes
            // to onNotOkResponse.
            if ("OK" == response.code) {
                if (logSuccessResponses) {
                    CoreSingleton.log(FormEncoder.encode(response))
                }
                onSuccessResponse(response)
            } else {
                if (logNotOkResponses) {
                    CoreSingleton.log(FormEncoder.encode(response))
                }
                onNotOkResponse(response)
            }
        } else {
            if (logExpectedErrors) {
                CoreSingleton.logError(FormEncoder.encode(response))
            }
            onNullResponse(response)
        }
    }

    override fun onErrorResponse(volleyError: VolleyError) {
        val networkResponse = volleyError.networkResponse
        // A 404 takes this branch only when handleNotFound returns true. In that case the error is
        // only logged, and no callback runs.
        if (networkResponse != null && networkResponse.statusCode == 404 && handleNotFound(volleyError)) {
            if (logErrors) {
                CoreSingleton.logError(volleyError.toString())
            }
        } else if (volleyError is ApiRequest.BasicError) {
            val response = volleyError.response
            val code = response.code
            // errorMessage takes precedence, and message is the fallback when errorMessage is
            // null.
            val message = response.errorMessage ?: response.message
            val handledGlobally = response.handledGlobally
            onBusinessError(code, message, handledGlobally, response)
        } else if (volleyError is JsonRequest.ExpectedError) {
            if (logFailedResponses) {
                CoreSingleton.logError(FormEncoder.encode(volleyError.body))
            }
            // The suppression covers the unchecked cast of the error body to this listener's T.
            @Suppress("UNCHECKED_CAST")
            onExpectedError(volleyError.body as T)
        } else {
            if (logErrors) {
                if (networkResponse != null) {
                    CoreSingleton.logError("Unknown Error: ${networkResponse.statusCode}")
                } else if (volleyError is JsonRequest.ServerDataError) {
                    CoreSingleton.logError("ServerDataError: ${volleyError.data}")
                } else {
                    CoreSingleton.logError("Unknown Error: $volleyError")
                }
            }
            // A ServerDataError gets the unreadable-data string. Every other error reaching this
            // branch, including an HTTP status other than a handled 404, gets the
            // abnormal-connection string.
            val message = Res.get(if (volleyError is JsonRequest.ServerDataError) {
                R.string.api_failure_unreadable_data
            } else {
                R.string.abnormal_network_connection
            })
            onNetworkError(message, volleyError)
        }
    }
}
