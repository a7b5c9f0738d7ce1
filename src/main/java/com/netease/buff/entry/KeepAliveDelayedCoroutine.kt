package com.netease.buff.entry

import com.netease.buff.account.model.AccountItem
import fc.FeatureSwitches
import app.account.AccountStore

/**
 * Coroutine body started by MainActivity.existAccountKeepAliveDelayed: hands the stored
 * accounts over for keep-alive.
 */
class KeepAliveDelayedCoroutine {

    suspend fun run() {
        // The stored list is passed unfiltered; an empty list is still handed over.
        val accounts: List<AccountItem> = AccountStore.accounts
        FeatureSwitches.updateAccounts(accounts)
    }
}
