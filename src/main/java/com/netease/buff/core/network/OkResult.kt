package com.netease.buff.core.network

import api.BaseResponse

/**
 * A valid response whose code is "OK". It stands beside [MessageResult] in the sealed
 * [ValidatedResult] (so it lives in this package); `app.endpoints.OkResult` names it.
 */
data class OkResult<out T: BaseResponse>(val data: T) : ValidatedResult<T>() {

    /**
     * Prints "OK(data=...)" instead of the data class default "OkResult(data=...)".
     */
    override fun toString() = "OK(data=$data)"
}
