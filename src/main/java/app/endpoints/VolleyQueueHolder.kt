package app.endpoints

import app.util.AppContextHolder
import j2.i_2
import j2.j_2
import k2.b_2
import k2.d_2
import java.io.File

object VolleyQueueHolder {

    private val contextHolder by lazy { AppContextHolder.getContext() }

    private fun getContext() = contextHolder

    /**
     * Built lazily on the first addRequest, with its cache under the app's cache directory in
     * "volley". Every request shares this one queue.
     */
    private val requestQueueHolder = lazy {
        val cacheDir = File(getContext().cacheDir, "volley")

        val queue = j_2(
            d_2(cacheDir),
            b_2(OkHttpStack()),
            8
        )

        queue.g()

        queue
    }

    private val requestQueue by requestQueueHolder

    private fun getRequestQueue(): j_2 =
        requestQueue

    fun <T> addRequest(request: i_2<T>) {
        getRequestQueue().a(request)
    }
}
