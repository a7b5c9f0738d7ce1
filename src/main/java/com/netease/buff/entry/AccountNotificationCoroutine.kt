/*
 * Passes FeatureSwitches every stored account except the current one; an account with no user has
 * a null id, so it is kept unless currentId is also null.
 */
package com.netease.buff.entry

import fc.FeatureSwitches
import app.account.AccountManager

internal suspend fun accountNotificationCoroutine() {
    FeatureSwitches.updateAccountList(AccountManager.accounts.filter { it.user?.id != AccountManager.currentId })
}
