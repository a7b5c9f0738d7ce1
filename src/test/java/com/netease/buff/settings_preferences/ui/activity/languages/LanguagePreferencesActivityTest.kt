/*
 * Follows a user from the settings screen through preferences to the language picker, each screen
 * built from the intent the previous one started. The server's meta allows picking a language, and
 * the test waits until the app's config store reflects that before opening preferences. It then
 * picks Spanish and checks, in order, that the server records the language code and that the app's
 * tag display config switches to it.
 */
package com.netease.buff.settings_preferences.ui.activity.languages

import android.view.View
import android.widget.TextView
import app.like.TagDisplayConfig
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import com.netease.buff.settings_preferences.ui.activity.PreferencesActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.userLanguages

/**
 * A user the server lets pick the language reaches the language list from the preferences; the
 * picked language is told to the server and becomes the app's.
 */
@RunWith(RobolectricTestRunner::class)
class LanguagePreferencesActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun pickingALanguageTellsTheServerAndTheAppUsesIt() {
        val user = api.signInApp()
        // Replaces the user's meta with only the flag that allows language picking.
        api.state.userMeta[user.id] = linkedMapOf("allow_select_language" to true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // Returns null while the store's permission flag is false, so preferences open only after
        // the app has taken in the server's flag.
        api.awaitMain { idleFor(100); UserInfoConfigStore.hasLanguagePickerPermissionForLocaleManager.takeIf { it } }
        idleFor(1000)
        settings.findViewById<View>(R.id.preferences).performClick()
        val prefs = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        idleFor(1000)
        // Before any pick, the shown language is English.
        assertEquals("English", prefs.findViewById<TextView>(R.id.languagePicked).text.toString())
        prefs.findViewById<View>(R.id.languageContainer).performClick()
        val intent = shadowOf(prefs).nextStartedActivity
        assertEquals(LanguagePreferencesActivity::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(LanguagePreferencesActivity::class.java, intent).setup().get()

        // The picker's list has loaded once the Spanish entry's text is found.
        val spanish = api.awaitText(picker, "Español")
        idleFor(1000)
        // Clicks the row that holds the found text rather than the text view itself.
        rowOf(spanish).performClick()

        // Null until the server has stored a language for the user; the exact code is checked
        // next.
        api.awaitMain { idleFor(100); api.state.userLanguages[user.id] }
        assertEquals("es", api.state.userLanguages[user.id])
        // The last wait ends only when the app's display config id equals the same code.
        api.awaitMain { idleFor(100); TagDisplayConfig.currentConfig.id.takeIf { it == "es" } }
    }
}
