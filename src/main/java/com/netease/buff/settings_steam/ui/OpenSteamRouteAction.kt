/*
 * Callback that starts the SteamSettingsRouter intent, created from and launched by the wrapped
 * activity.
 */
package com.netease.buff.settings_steam.ui

import router.SteamSettingsRouter

private class OpenSteamRouteAction(private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        activity.startActivity(SteamSettingsRouter.createIntent(activity.activity))
    }
}
