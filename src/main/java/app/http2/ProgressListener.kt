package app.http2

/**
 * onProgress gets the running byte total. Returning true from shouldStop makes request return
 * null.
 */
interface ProgressListener {
    suspend fun onProgress(sent: Long)
    suspend fun shouldStop(): Boolean
}
