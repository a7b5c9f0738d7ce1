/*
 * Builds fixed-timeout retry policies of 30,000 ms (short) and 45,000 ms (long).
 */
package app.endpoints

import com.netease.buff.core.network.FixedTimeoutRetryPolicy

object TimeoutPolicies {

    fun createShortTimeoutPolicy() =
        FixedTimeoutRetryPolicy(30000)

    fun createLongTimeoutPolicy() =
        FixedTimeoutRetryPolicy(45000)
}
