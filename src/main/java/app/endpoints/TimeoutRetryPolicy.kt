/*
 * Wraps a retry policy picked by NetworkConfig and reports timeouts back to it. With retries on
 * and a multiplier of 1.5, the defaults of 7000 and 20000 ms become 10500 ms per attempt and a
 * 30000 ms span. With retries off, only the scaled span is used, as one fixed timeout.
 */
package app.endpoints

import app.http.TimeBoundRetryPolicy
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.netease.buff.core.network.FixedTimeoutRetryPolicy
import com.android.volley.RetryPolicy

class TimeoutRetryPolicy(
    initialTimeoutMillis: Int = 7000,
    maxRetryCount: Int = 1,
    maxTimeSpanMillis: Int = 20000
) : RetryPolicy {

    // Timeouts are scaled by the network configuration's multiplier
    private val policy: RetryPolicy = run {
        val multiplier = NetworkConfig.getTimeoutMultiplier()
        if (NetworkConfig.isRetryEnabled()) {
            TimeBoundRetryPolicy((initialTimeoutMillis * multiplier).toInt(), maxRetryCount, (maxTimeSpanMillis * multiplier).toInt())
        } else {
            FixedTimeoutRetryPolicy((maxTimeSpanMillis * NetworkConfig.getTimeoutMultiplier()).toInt())
        }
    }

    override fun getCurrentTimeout() = policy.currentTimeout

    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
        if (error is TimeoutError) {
            // The timeout is reported before delegating, so NetworkConfig sees it even when
            // policy.retry throws to stop retrying.
            NetworkConfig.onTimeout(currentRetryCount)
        }
        policy.retry(error)
    }

    override fun getCurrentRetryCount() = policy.currentRetryCount

    companion object {

        fun createDefault() =
            TimeoutRetryPolicy(7000, 3, 30000)
    }
}
