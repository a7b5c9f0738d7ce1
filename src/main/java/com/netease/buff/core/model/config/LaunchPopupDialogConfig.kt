package com.netease.buff.core.model.config

/**
 * The "notification" block of the launch config ([com.netease.buff.core.model.AppConfig]): a
 * popup to show at launch. The app reads none of its fields yet.
 */
class LaunchPopupDialogConfig
