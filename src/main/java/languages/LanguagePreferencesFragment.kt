/*
 * Lists the languages a user can switch to and passes a tap on one to LanguageHelper.
 * performRequest intersects the server's languages with those TagDisplayConfig knows and returns
 * them as a single page, always including and selecting the current language. Each view holder
 * gets onLanguagePicked, which marks the tapped row and then either applies the new language or
 * closes the screen if the current one was tapped.
 */
package languages

import app.paging.SelectionPolicy
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.netease.buff.databinding.LanguageItemBinding as ItemLanguageBinding
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.settings_preferences.model.LanguageSpec
import app.endpoints.OkResult
import app.like.TagDisplayConfig
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.account.network.SwitchSettings.Key as UserMetaKey
import app.userCenter.request.SupportedLanguagesRequest
import res.StringRes
import util.CoroutineLauncher
import util.layoutInflater

class LanguagePreferencesFragment : ListFragment() {

    override val hasToolbar = true
    override val titleTextResId: Int = StringRes.languagePreferencesTitle
    override val emptyTextResId: Int = StringRes.languagePreferencesEmpty
    override val endedTextResId: Int = StringRes.languagePreferencesEmpty
    override var multiPage = false

    /**
     * Set by the first pick and not cleared in this class, so every later tap is ignored.
     */
    private var pickInFlight = false

    private val onLanguagePicked: (String) -> Unit = { pickedLanguageId ->
        if (!pickInFlight) {
            pickInFlight = true
            CoroutineLauncher.runInScope(lifecycleScope) {
                // Rebuilds every row so that only the picked id is selected; the cast expects the
                // adapter to hold only LanguageSpec items.
                adapter.let {
                    val updatedItems = it.getItems().toList().map {
                        val languageSpec = (it as LanguageSpec)
                        languageSpec.copy(isSelected = languageSpec.id == pickedLanguageId)
                    }
                    it.replaceItems(updatedItems, true) { _, _ -> false }
                }
                // Example: with current language "en", tapping "en" just finishes the activity,
                // while tapping "fr" runs the language update flow.
                if (pickedLanguageId != TagDisplayConfig.defaultLanguage().id) {
                    LanguageHelper.applyPickedLanguage(this@LanguagePreferencesFragment, pickedLanguageId)
                } else {
                    activity.finish()
                }
            }
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(ItemLanguageBinding.inflate(parent.layoutInflater, parent, false), onLanguagePicked)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Syncs the language picker switch setting in the background; loading the list does not
        // wait for it.
        CoroutineLauncher.launchInScope(lifecycleScope) {
            SwitchSettings.syncer.sync(UserMetaKey.LANGUAGE_PICKER)
        }
    }

    /**
     * The paging arguments are not used, so each call returns the whole list.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        return when (val result = SupportedLanguagesRequest().seed()) {
            is MessageResult -> result
            is OkResult -> {
                val supportedLanguages = TagDisplayConfig.languages()
                val defaultLanguage = TagDisplayConfig.defaultLanguage()
                val supportedLanguageIds = supportedLanguages.map { it.id }
                val response = result.data
                // Example: the server lists en, fr and xx, the app knows en, fr and zh, and the
                // current language is zh, so filtering leaves en and fr, and zh is appended below.
                val languages = response.data.languages
                    .filter { supportedLanguageIds.contains(it.id) }
                    .toMutableList()
                // The current language is always listed
                if (languages.none { it.id == defaultLanguage.id }) {
                    val mandatoryDefaultLanguage = LanguageSpec(
                        name = defaultLanguage.name,
                        id = defaultLanguage.id,
                        isSelected = true
                    )
                    languages.add(mandatoryDefaultLanguage)
                }
                // Continuing the example, only zh ends up selected, even if the server had flagged
                // another language as selected.
                val items = languages.map {
                    it.copy(isSelected = it.id == defaultLanguage.id)
                }
                val filtered = response.copy(data = response.data.copy(languages = items))
                OkResult(filtered)
            }
        }
    }
}
