/*
 * Volley retry policy with a fixed base timeout in milliseconds, preset at 10, 7 or 15 seconds. It
 * makes a single attempt, because retry rethrows the error.
 */
package com.netease.buff.core.network

import app.endpoints.NetworkConfig
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError

class TimeoutRetryPolicy(val timeout: Int) : RetryPolicy {

    companion object {

        /** Same as [defaultPolicy]. */
        fun create(): TimeoutRetryPolicy = defaultPolicy()

        fun defaultPolicy(): TimeoutRetryPolicy {
            return TimeoutRetryPolicy(10000)
        }

        fun shortTimeoutPolicy(): TimeoutRetryPolicy {
            return TimeoutRetryPolicy(7000)
        }

        fun longTimeoutPolicy(): TimeoutRetryPolicy {
            return TimeoutRetryPolicy(15000)
        }
    }
    /**
     * With a 10000 ms timeout, a multiplier of 1.5 gives 15000 ms, and a multiplier of 0.5 still
     * gives 10000 ms.
     */
    override fun getCurrentTimeout(): Int {
        // The scale factor may lengthen the timeout but never shortens it
        return (timeout * Math.max(1.0f, NetworkConfig.getTimeoutMultiplier())).toInt()
    }

    override fun getCurrentRetryCount(): Int {
        return 1
    }

    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
        throw error
    }
}
