package com.netease.buff.core.network

import hosts.BuffHosts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Connection set-up for the API host.
 */
object ApiClient {

    /**
     * Reaches the API host once (a HEAD of its base URL), so that the host lookup is done before
     * the first real call; gives up after [timeoutMillis]. Failures are ignored: the calls that
     * follow report their own.
     */
    suspend fun warmUp(timeoutMillis: Long) {
        withContext(Dispatchers.IO) {
            val client = OkHttpClient.Builder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build()
            try {
                client.newCall(Request.Builder().url(BuffHosts.current().baseUrl).head().build()).execute().close()
            } catch (e: IOException) {
                // the calls that follow report a network error themselves
            } catch (e: IllegalArgumentException) {
                // no usable host configured
            }
        }
    }
}
