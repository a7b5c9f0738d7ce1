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
    val currentTheme: ThemeState
        get() = ThemeState.values().firstOrNull { it.value == themeValue } ?: ThemeState.Light

    /** Calls [onTheme] with the theme now and each time it changes, while [owner] is started. */
    fun observe(owner: LifecycleOwner, onTheme: (ThemeState) -> Unit) {
        changes.observe(owner) { onTheme(it) }
    }
}
