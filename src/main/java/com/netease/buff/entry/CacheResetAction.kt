/*
 * When invoked, resets cached state in a fixed order: the application's cache manager, then the
 * account status set to the given code, then the storage cache, then analytics.
 */
package com.netease.buff.entry

import tracking.Analytics
import appcontext.AppContextHolder
import qe.AppSession
import qe.BuffApplication
import qt.StorageCache

class CacheResetAction(private val code: Int) : () -> Unit {
    override fun invoke() {
        clearCaches()
    }
    private fun clearCaches() {
        (AppContextHolder.appContext.applicationContext as BuffApplication).cacheManager.clear()
        AppSession.Account.setStatus(code)
        StorageCache.clear()
        Analytics.reset()
    }
}
