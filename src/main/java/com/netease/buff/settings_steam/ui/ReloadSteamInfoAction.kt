/*
 * Callback that passes the activity to SolreLinActivity.resetIdle when invoked.
 */
package com.netease.buff.settings_steam.ui

private class ReloadSteamInfoAction(private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        SolreLinActivity.resetIdle(activity)
    }
}
