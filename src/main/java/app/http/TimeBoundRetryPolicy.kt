package app.http

import com.android.volley.RetryPolicy
import com.android.volley.VolleyError

/**
 * Tries again up to [maxRetryCount] times, doubling the timeout each time, as long as the time
 * spent stays within [maxTimeSpanMillis]; the last attempt gets only the time that is left.
 */
class TimeBoundRetryPolicy(
    initialTimeoutMillis: Int,
    private val maxRetryCount: Int,
    private val maxTimeSpanMillis: Int
) : RetryPolicy {

    private var currentTimeout = minOf(initialTimeoutMillis, maxTimeSpanMillis)
    private var retryCount = 0
    private var spentMillis = 0

    override fun getCurrentTimeout(): Int = currentTimeout

    override fun getCurrentRetryCount(): Int = retryCount

    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
        spentMillis += currentTimeout
        val left = maxTimeSpanMillis - spentMillis
        if (retryCount >= maxRetryCount || left <= 0) {
            throw error
        }
        retryCount++
        currentTimeout = minOf(currentTimeout * 2, left)
    }
}
