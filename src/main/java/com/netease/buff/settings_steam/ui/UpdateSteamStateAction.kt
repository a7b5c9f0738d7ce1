/*
 * Replaces the view model state with Confirmed, keeping the data from the awaiting state.
 */
package com.netease.buff.settings_steam.ui

import state.SteamSettingsState

private class UpdateSteamStateAction constructor(private val activity: SolreLinActivity, private val state: SteamSettingsState) : () -> Unit {

    override fun invoke() {
        val vm = SolreLinActivity.getViewModelOf(activity)
        // The cast throws ClassCastException unless the captured state is AwaitingConfirm.
        vm.state.setValue(
                SteamSettingsState.Confirmed((state as SteamSettingsState.AwaitingConfirm).data, true)
        )
    }
}
