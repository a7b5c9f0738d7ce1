package com.netease.buff.settings_steam.ui

import base.BaseActivity
import router.SettingsSteamRouter

private class SolreLinArgsProvider(private val activity: BaseActivity) : () -> SettingsSteamRouter.SolreLinArgs {

    override fun invoke(): SettingsSteamRouter.SolreLinArgs {
        // Throws if the intent is null, or if "_arg" is missing or is not SolreLinArgs.
        return activity.intent!!.getSerializableExtra("_arg") as SettingsSteamRouter.SolreLinArgs
    }
}
