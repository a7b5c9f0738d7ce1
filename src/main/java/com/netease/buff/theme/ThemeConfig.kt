package com.netease.buff.theme

/**
 * The "theme_config" block of the launch config ([com.netease.buff.core.model.AppDataConfig]).
 * The app reads none of its fields yet.
 */
class ThemeConfig
