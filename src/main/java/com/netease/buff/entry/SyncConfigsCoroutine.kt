/*
 * Wraps ConfigSync.sync in a suspend function so it can be run from a coroutine.
 */
package com.netease.buff.entry

import com.netease.buff.core.network.ConfigSync

internal suspend fun syncConfigsCoroutine() {
    ConfigSync.sync()
}
