package com.netease.buff.core.model.config

/**
 * The "version" block of the launch config ([com.netease.buff.core.model.AppConfig]). The app
 * reads none of its fields.
 */
class AppVersion
