/*
 * Lazily gets a LocalBroadcastManager for the application context, which is itself fetched from
 * AppContextHolder only when first needed.
 */
package app.orderhistory

import android.content.Context

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import appcontext.AppContextHolder

object CacheSynchronizer {

    private val lazyInstance by lazy {
        LocalBroadcastManager.getInstance(appContext)
    }

    private val appContext: Context by lazy {
        AppContextHolder.get()
    }
}
