package com.netease.buff.core.network

import com.android.volley.RetryPolicy
import com.android.volley.VolleyError

/**
 * One attempt with a fixed timeout of [timeoutMillis]; a failure is final.
 */
class FixedTimeoutRetryPolicy(private val timeoutMillis: Int) : RetryPolicy {

    override fun getCurrentTimeout(): Int = timeoutMillis

    override fun getCurrentRetryCount(): Int = 0

    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
        throw error
    }
}
