/*
 * Switches the app language in three stages. First a language choice is resolved, then a dialog
 * runs a block that refetches language-dependent configuration and clears the API cache, and
 * finally the launchable is recreated if the language actually changed. The two public entry
 * points differ only in the permission flag, language id and auto-language flag they pass into
 * startUpdateLanguageFlow.
 */
package languages

import com.netease.buff.core.network.AppConfigRequest
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.coroutineScope
import app.like.TagDisplayConfig
import request.FilterConfigRequest
import res.StringRes
import jaltavik.JaltaVikDialogs
import app.userCenter.request.LanguageConfigRequest
import com.netease.buff.core.network.ApiRequest
import util.CoroutineLauncher

object LanguageHelper {

    suspend fun startUpdateLanguageFlow(
        launchable: ActivityLaunchable,
        hasLanguagePickerPermission: Boolean,
        languageIdPicked: String,
        autoLanguage: Boolean
    ) {
        // resolveLanguage returns a pair: whether the language differs from the current one, and
        // the option whose configs are loaded.
        val (languageChanged, newLanguage) = TagDisplayConfig.resolveLanguage(
            hasLanguagePickerPermission, languageIdPicked, autoLanguage
        )

        val launchableContext = launchable.launchableContext
        val dialogContext = TagDisplayConfig.localizedContext(launchableContext)

        val title = launchableContext.resources.getString(StringRes.languagePickerTitle)
        // The dialog's block refetches configs for the new language first and only then clears the
        // cached API responses.
        JaltaVikDialogs.show(dialogContext, title) {
            updateAndfetchLanguageSpecificConfigs(newLanguage)
            ApiRequest.clearCache()
        }

        // Recreation is skipped when nothing changed, so re-applying the same language only
        // reloads configs.
        if (languageChanged) {
            TagDisplayConfig.recreate(launchable)
        }
    }

    suspend fun applyCurrentLanguage(
        launchable: ActivityLaunchable,
        autoLanguage: Boolean
    ) {
        // Re-applies the current default language without picker permission, keeping the caller's
        // auto-language flag.
        startUpdateLanguageFlow(launchable, false, TagDisplayConfig.defaultLanguage().id, autoLanguage)
    }

    suspend fun applyPickedLanguage(
        launchable: ActivityLaunchable,
        newLanguageId: String
    ) {
        startUpdateLanguageFlow(launchable, true, newLanguageId, TagDisplayConfig.autoLanguageEnabled())
    }

    /**
     * The three requests are started together in this scope and each is awaited, so the function
     * returns only after all three finish; their results are discarded.
     */
    suspend fun updateAndfetchLanguageSpecificConfigs(newLanguage: TagDisplayConfig.LanguageOption) = coroutineScope {
        listOf(
            CoroutineLauncher.asyncInScope(this) { LanguageConfigRequest(newLanguage.id).seed() },
            CoroutineLauncher.asyncInScope(this) { AppConfigRequest().seed() },
            CoroutineLauncher.asyncInScope(this) { FilterConfigRequest().seed() },
        ).forEach { it.await() }
    }
}
