/*
 * Hands OpenCopyTradeUrlAction to SteamHelper.runWithLogin, together with the result of a
 * checkLogin call on the activity.
 */
package com.netease.buff.settings_steam.ui

import steam.SteamHelper

private class ShowTradeUrlDialogAction(private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        SteamHelper.runWithLogin(activity.activity, SteamHelper.checkLogin(activity.activity, 180L), OpenCopyTradeUrlAction(activity))
    }
}
