/*
 * Holds the app's single Volley request queue. The queue is built and started on the first
 * addRequest, with a disk cache in the cache directory's "volley" folder, an OkHttpStack network
 * and 8 network dispatcher threads, so AppContextHolder must be ready by then.
 */
package app.endpoints

import appcontext.AppContextHolder
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import java.io.File

object VolleyQueueHolder {

    private val contextHolder by lazy { AppContextHolder.getContext() }

    private fun getContext() = contextHolder

    private val requestQueueHolder = lazy {
        val cacheDir = File(getContext().cacheDir, "volley")

        val queue = RequestQueue(
            DiskBasedCache(cacheDir),
            BasicNetwork(OkHttpStack()),
            8
        )

        queue.start()

        queue
    }

    /**
     * Renamed on the JVM so this getter doesn't clash with getRequestQueue().
     */
    @get:JvmName("requestQueueValue")
    private val requestQueue by requestQueueHolder

    private fun getRequestQueue(): RequestQueue =
        requestQueue

    fun <T> addRequest(request: Request<T>) {
        getRequestQueue().add(request)
    }
}
