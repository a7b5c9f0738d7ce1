package com.netease.buff.core

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Gives activities a base context in the language the user picked in the app. With automatic
 * language (the default) or no pick, the system language is kept and the context is returned as
 * it is.
 */
object BaseContextWrapper {

    fun wrap(context: Context): Context {
        if (PersistentConfig.autoLanguageForLocaleManager) {
            return context
        }
        val languageId = PersistentConfig.languageIdPickedForLocaleManager
        if (languageId.isNullOrBlank()) {
            return context
        }
        val locale = Locale.forLanguageTag(languageId.replace('_', '-'))
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
