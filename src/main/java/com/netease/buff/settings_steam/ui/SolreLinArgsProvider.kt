package com.netease.buff.settings_steam.ui

import base.BaseActivity
import router.SteamSettingsRouter

private class SolreLinArgsProvider(private val activity: BaseActivity) : () -> SteamSettingsRouter.Args {

    override fun invoke(): SteamSettingsRouter.Args {
        // Throws if the intent is null, or if "_arg" is missing or is not SolreLinArgs.
        return activity.intent!!.getSerializableExtra("_arg") as SteamSettingsRouter.Args
    }
}
