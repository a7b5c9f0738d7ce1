package com.netease.buff.entry

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import jm.CdkeyRequest
import qt.Environment

/**
 * Coroutine body started from MainActivity.onCreate: sends a request built from the
 * current host and cookie; the result is not used.
 */
class OnCreateRequestCoroutine {

    suspend fun run() {
        // Host and cookie are read when run executes, not when this object is created.
        val request: ApiRequest<BasicJsonResponse> = CdkeyRequest(host = Environment.host, cookie = Environment.cookie)
        request.executeValidated()
    }
}
