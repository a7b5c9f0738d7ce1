package app.endpoints

import com.netease.buff.core.CoreSingleton

/**
 * Network settings for request timeouts: a multiplier applied to every timeout (for slow
 * networks) and whether timed-out requests are tried again.
 */
object NetworkConfig {

    @Volatile
    private var timeoutMultiplier: Float = 1f

    @Volatile
    private var retryEnabled: Boolean = true

    fun getTimeoutMultiplier(): Float = timeoutMultiplier

    fun setTimeoutMultiplier(multiplier: Float) {
        timeoutMultiplier = multiplier
    }

    fun isRetryEnabled(): Boolean = retryEnabled

    fun setRetryEnabled(enabled: Boolean) {
        retryEnabled = enabled
    }

    /** Records that a request timed out after [value] (the policy's current figure). */
    fun onTimeout(value: Int) {
        CoreSingleton.logError("request timed out ($value)")
    }
}
