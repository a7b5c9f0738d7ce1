package com.netease.buff.theme

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.settings.KeyJoiner
import preference.StringPreference

/**
 * The theme the user picked, kept between launches; screens [observe] it to restyle when it
 * changes.
 */
object ThemeManager : KeyJoiner() {

    private val themeDelegate = StringPreference("theme___current")
    private var themeValue by themeDelegate

    private val changes by lazy { MutableLiveData(currentTheme) }

    /** The theme in use; the plain light theme until the user picks another. */
    @get:JvmName("currentThemeState")
    val currentTheme: ThemeState
        get() = ThemeState.values().firstOrNull { it.value == themeValue } ?: ThemeState.Light

    /** The theme in use, as the theme screen previews it. */
    fun getCurrentTheme(): ThemeItem = ThemeItem(currentTheme)

    /** Every theme the user can pick, in the order the theme screen lists them. */
    fun themes(): List<ThemeItem> = ThemeState.values().map { ThemeItem(it) }

    /** Keeps [theme] as the one in use and restyles the screens that [observe] it. */
    fun select(theme: ThemeItem) {
        themeValue = theme.state.value
        changes.value = theme.state
    }

    /** Calls [onTheme] with the theme now and each time it changes, while [owner] is started. */
    fun observe(owner: LifecycleOwner, onTheme: (ThemeState) -> Unit) {
        changes.observe(owner) { onTheme(it) }
    }
}
