/*
 * Tests two parts of the preferences page, with the test API server holding state and each page
 * built from the intent the navigator starts. Tapping the bargain switch must store that flag
 * alone for the user on the server, and in the app's stored account. The switch is disabled while
 * the save runs, so the test waits for it to be enabled again. The inspection background row is
 * expected to show only after the launch config, the user's server meta and the synced switch all
 * turn it on.
 */
package com.netease.buff.settings_preferences.ui.activity

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import appconfig.InspectionConfig
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.network.AppConfigRequest
import app.listing.router.PreferencesNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.syncSwitches
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Turning bargains off on the preferences page saves it for the account on the server and in the app;
 * the inspection background row shows when the launch config's switches turn it on.
 */
@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun switchingBargainsOffSavesItForTheAccount() {
        val user = api.signInApp()
        val host = hostScreen()
        PreferencesNavigator.startPreferences(host)
        val page = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(100)
        val bargains = page.findViewById<SwitchCompat>(R.id.bargainSwitch)
        // For a fresh account, bargains start switched on.
        assertTrue(bargains.isChecked)

        bargains.performClick()

        // Waits first for the server to hold any preference for this user. It then waits for the
        // switch to be enabled again, which marks the end of the save.
        api.awaitMain { idleFor(100); api.state.userPreferences[user.id] }
        api.awaitMain { idleFor(100); bargains.isEnabled.takeIf { it } }
        assertFalse(bargains.isChecked)
        // The whole map must equal this single entry, so the tap saved only the bargain flag.
        assertEquals(mapOf("allow_buyer_bargain" to false), api.state.userPreferences[user.id])
        assertEquals(false, PersistentConfig.user!!.bargainEnabled)
    }

    @Test
    fun theLaunchConfigsSwitchShowsTheInspectionBackgroundRow() {
        // The launch config is fetched before signing in.
        api.execute(AppConfigRequest())
        val user = api.signInApp()
        // The user's meta flag on the server, the synced inspection thumbnail switch and the
        // in-app config flag are all set before the page is built.
        api.state.userMeta[user.id] = mutableMapOf("csgo_market_inspect_show" to true)
        api.syncSwitches(SwitchSettings.Key.INSPECTION_THUMBNAIL)
        InspectionConfig.isInspectionThumbnailOn = true
        val host = hostScreen()
        PreferencesNavigator.startPreferences(host)
        val page = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(100)

        // isShown also requires every parent of the row to be visible.
        assertTrue(page.findViewById<View>(R.id.inspectionThumbnailContainer).isShown)
    }
}
