/*
 * Outcome of RawRequest.execute: either the body bytes, or a reason plus any network response.
 */
package com.netease.buff.core.network

import com.android.volley.NetworkResponse

sealed class RawResult {
    class Success(val data: ByteArray): RawResult()
    class Failure(val reason: String, val response: NetworkResponse?): RawResult()
}
