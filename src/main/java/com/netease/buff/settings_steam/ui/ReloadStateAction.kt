/*
 * Callback that passes the activity to SolreLinActivity.refreshBindingsOf when invoked.
 */
package com.netease.buff.settings_steam.ui

internal class ReloadStateAction(private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        SolreLinActivity.refreshBindingsOf(activity)
    }
}
