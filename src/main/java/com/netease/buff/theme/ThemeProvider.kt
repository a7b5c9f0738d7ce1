package com.netease.buff.theme

/**
 * The bottom bar's look for the theme the user picked ([ThemeManager]): the n-th [ThemeState]
 * wears the n-th [AppTheme].
 */
object ThemeProvider {

    private val themes = listOf(AppTheme.Theme1, AppTheme.Theme2, AppTheme.Theme3, AppTheme.Theme4,
        AppTheme.Theme5, AppTheme.Theme6, AppTheme.Theme7, AppTheme.Theme8)

    fun current(): AppTheme = themes[ThemeManager.currentTheme.ordinal]
}
