package com.netease.buff.settings_preferences.ui.activity

import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The auto-retrieval page (deep link `settings/preferences/auto_retrieval`) reads the user's
 * setting from the server and, while no Steam session is saved on the device, asks for one
 * instead of offering the switch.
 */
@RunWith(RobolectricTestRunner::class)
class PreferencesAutoRetrievalActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun withoutASavedSteamSessionThePageAsksForOne() {
        val user = api.signInApp()
        api.state.userMeta.getOrPut(user.id) { mutableMapOf() }["auto_accept_state"] = true
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.PREFERENCES_SETTING_AUTO_RETRIEVAL.value))
        val page = Robolectric.buildActivity(PreferencesAutoRetrievalActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitText(page, page.getString(R.string.steam_cookie_missing))
    }
}
