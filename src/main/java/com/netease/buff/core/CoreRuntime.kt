package com.netease.buff.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What the app must have at hand before a screen sends its first requests: the launch config
 * the server sent, read from storage off the main thread.
 */
object CoreRuntime {

    /** Loads the stored launch config (see [PersistentConfig.loadAppConfig]) if not yet loaded. */
    suspend fun prepare() {
        withContext(Dispatchers.IO) {
            PersistentConfig.loadAppConfig()
        }
    }
}
