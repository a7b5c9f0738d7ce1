package com.netease.buff.theme

/**
 * The theme in use. The launch config's [ThemeConfig] names none, so it is the first one.
 */
object ThemeProvider {

    fun current(): AppTheme = AppTheme.Theme1
}
