/*
 * Callback that starts CopyTradeUrlActivity from the wrapped activity when invoked.
 */
package com.netease.buff.settings_steam.ui

internal class OpenCopyTradeUrlAction(private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        CopyTradeUrlActivity.start(activity.activity, 1)
    }
}
