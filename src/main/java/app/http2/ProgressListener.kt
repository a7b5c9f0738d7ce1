package app.http2

/**
 * onProgress gets the running byte total. Returning true from shouldStop makes request return
 * null; a listener says so through isCancelled, which shouldStop asks.
 */
interface ProgressListener {
    suspend fun onProgress(sent: Long)
    suspend fun shouldStop(): Boolean = isCancelled()
    suspend fun isCancelled(): Boolean
}
