package com.netease.buff.core.network

import app.endpoints.OkResult
import model.BaseResponse

sealed class ValidatedResult<T : BaseResponse> {

    /**
     * Whether app-wide handling already dealt with this result. A network error is never counted
     * as handled globally.
     */
    val handledGlobally: Boolean
        get() {
            return when (this) {
                is OkResult -> (data as BaseResponse).handledGlobally
                is MessageResult.NetworkError -> false
                is MessageResult.BusinessError -> isHandledGlobally
                is MessageResult.NullResponse -> (response as BaseResponse).handledGlobally
                is MessageResult.NotOkResponse -> response.handledGlobally
                is MessageResult.ExpectedError -> response.handledGlobally
            }
        }
}
