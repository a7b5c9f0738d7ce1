/*
 * Callback that calls SteamHelper.launch on the activity with the argument 2.
 */
package com.netease.buff.settings_steam.ui

import steam.SteamHelper

private class OpenSteamPrivacyAction(private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        SteamHelper.launch(activity, 2)
    }
}
