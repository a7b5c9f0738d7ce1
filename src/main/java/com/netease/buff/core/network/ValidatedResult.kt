/*
 * Sealed result of a validated API call. handledGlobally reads the flag from whichever response
 * the variant holds, and is false for network errors and for null responses without a body.
 */
package com.netease.buff.core.network

import api.BaseResponse

sealed class ValidatedResult<out T : BaseResponse> {

    val handledGlobally: Boolean
        get() {
            return when (this) {
                is OkResult -> (data as BaseResponse).handledGlobally
                is MessageResult.NetworkError -> false
                is MessageResult.BusinessError -> isHandledGlobally
                is MessageResult.NullResponse -> response?.handledGlobally ?: false
                is MessageResult.NotOkResponse -> response.handledGlobally
                is MessageResult.ExpectedError -> response.handledGlobally
            }
        }
}
