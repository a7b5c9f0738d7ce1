package com.netease.buff.core.network

import api.BaseResponse
import com.android.volley.VolleyError
import com.netease.buff.core.model.BasicJsonResponse

/**
 * A request that did not end in a valid "OK" response; [message] is the text to show for it.
 */
sealed class MessageResult<out T : BaseResponse>(val message: String) : ValidatedResult<T>() {

    /** The answer, when there was one. */
    open val response: BaseResponse?
        get() = null

    /** The server answered with an error code (and no data). */
    class BusinessError<out T : BaseResponse>(
        val code: String,
        message: String,
        val isHandledGlobally: Boolean,
        override val response: BasicJsonResponse
    ) : MessageResult<T>(message)

    /** No usable answer: no connection, a timeout, an HTTP error or an unreadable body. */
    class NetworkError<out T : BaseResponse>(message: String, val error: VolleyError) : MessageResult<T>(message)

    /** No response, or one that failed its own validity check. */
    class NullResponse<out T : BaseResponse>(message: String, override val response: T?) : MessageResult<T>(message)

    /** A valid response whose code is not "OK". */
    class NotOkResponse<out T : BaseResponse>(message: String, override val response: T) : MessageResult<T>(message)

    /** An error answer that the request reads as a full response (see [JsonRequest.ExpectedError]). */
    class ExpectedError<out T : BaseResponse>(message: String, override val response: T) : MessageResult<T>(message)

    /** The server's code, when there was an answer with one. */
    val responseCode: String?
        get() = when (this) {
            is BusinessError -> code
            is NetworkError -> null
            is NullResponse -> response?.code
            is NotOkResponse -> response.code
            is ExpectedError -> response.code
        }

    /**
     * The same failure as the result of a request of another response type: a failure carries no
     * data of its type, so it stands for a failed request of any type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R : BaseResponse> convert(): MessageResult<R> = this as MessageResult<R>

    override fun toString(): String = "${javaClass.simpleName}(message=$message)"
}
