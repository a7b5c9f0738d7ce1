package app.like

import android.app.Activity
import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper
import com.netease.buff.core.BaseContextWrapper
import com.netease.buff.core.PersistentConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.util.Locale

/**
 * The app's display language: the languages it offers, the one in use (the user's pick, or the
 * system language while automatic language is on) and switching between them. Goods names, tags
 * and the customer-service SDK follow it.
 */
object TagDisplayConfig {

    /** The languages the app is translated into. */
    enum class Language {
        CHINESE,
        ENGLISH,
        ESPANIA,
        PORTUGEE,
        RUSSIAN
    }

    /** A language as the picker lists it: [id] is the language tag stored and sent to the API. */
    data class LanguageOption(val id: String, val name: String, val language: Language)

    private val options = listOf(
        LanguageOption("zh-Hans", "简体中文", Language.CHINESE),
        LanguageOption("en", "English", Language.ENGLISH),
        LanguageOption("es", "Español", Language.ESPANIA),
        LanguageOption("pt", "Português", Language.PORTUGEE),
        LanguageOption("ru", "Русский", Language.RUSSIAN)
    )

    /** Every language the app offers. */
    fun languages(): List<LanguageOption> = options

    /** Automatic language (follow the system) is on. */
    fun autoLanguageEnabled(): Boolean = PersistentConfig.autoLanguageForLocaleManager

    /**
     * The language in use: the picked one while automatic language is off, else the one matching
     * the system language (English when the system language is not offered).
     */
    fun defaultLanguage(): LanguageOption {
        if (!autoLanguageEnabled()) {
            PersistentConfig.languageIdPickedForLocaleManager?.let { id -> options.firstOrNull { it.id == id } }?.let { return it }
        }
        return forLocale(Locale.getDefault())
    }

    /** The language in use; the same as [defaultLanguage]. */
    val currentConfig: LanguageOption
        get() = defaultLanguage()

    fun currentLanguage(): Language = defaultLanguage().language

    /**
     * Stores the automatic-language setting and, when the user may pick a language
     * ([hasLanguagePickerPermission]), the picked [languageIdPicked]. Returns whether the language
     * in use changed, and the language now in use.
     */
    fun resolveLanguage(hasLanguagePickerPermission: Boolean, languageIdPicked: String, autoLanguage: Boolean): Pair<Boolean, LanguageOption> {
        val old = defaultLanguage()
        if (hasLanguagePickerPermission && options.any { it.id == languageIdPicked }) {
            PersistentConfig.languageIdPickedForLocaleManager = languageIdPicked
        }
        // With the picker the picked language is the one in use: it has no automatic language.
        PersistentConfig.autoLanguageForLocaleManager = autoLanguage && !hasLanguagePickerPermission
        val new = defaultLanguage()
        return (old.id != new.id) to new
    }

    /** [context] (its window and theme, which dialogs need) with its resources in the language in use. */
    fun localizedContext(context: Context): Context =
        ContextThemeWrapper(context, context.theme).apply { applyOverrideConfiguration(BaseContextWrapper.wrap(context).resources.configuration) }

    /** Recreates the screen of [launchable], so that it shows the language in use. */
    fun recreate(launchable: ActivityLaunchable) {
        (launchable.launchableContext as? Activity)?.recreate()
    }

    private fun forLocale(locale: Locale): LanguageOption {
        val language = when (locale.language) {
            "zh" -> Language.CHINESE
            "es" -> Language.ESPANIA
            "pt" -> Language.PORTUGEE
            "ru" -> Language.RUSSIAN
            else -> Language.ENGLISH
        }
        return options.first { it.language == language }
    }
}
