/*
 * Makes the same refreshBindingsOf call as ReloadStateAction, but as its own callback object.
 */
package com.netease.buff.settings_steam.ui

internal class ReloadStateOnDismissAction(private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        SolreLinActivity.refreshBindingsOf(activity)
    }
}
