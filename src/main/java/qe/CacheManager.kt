package qe

import android.content.Context
import com.netease.buff.core.network.ApiRequest

/**
 * Clears what the app keeps to answer faster: the API answers held in memory and the files
 * under the app's cache directory (volley's disk cache among them).
 */
class CacheManager(private val context: Context) {

    fun clear() {
        ApiRequest.clearCache()
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
