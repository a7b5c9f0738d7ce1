/*
 * Opens the push settings page through the push navigator and checks that each switch's new value
 * lands on the server's user record or maps. After each tap the tests wait for the switch to be
 * enabled again before reading the server. The auction switch is read from user meta, and the
 * other trade and price switches from user preferences. The last test logs in without a kept
 * profile and waits for the switches to be laid out.
 */
package com.netease.buff.settings_push.ui

import androidx.appcompat.widget.SwitchCompat
import app.listing.router.PushNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import features.AppFeatureFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Turning push notifications off on the push settings page saves it on the server and in the app's
 * account; so does each of the price-change, WeChat and trade switches. With no user kept yet the
 * page shows its switches once the user has loaded.
 */
@RunWith(RobolectricTestRunner::class)
class PushSettingsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun switchingPushOffSavesItForTheAccount() {
        val user = api.signInApp()
        val page = openPage()
        val push = page.findViewById<SwitchCompat>(R.id.pushSwitch)
        // A freshly signed-in user starts with push on.
        assertTrue(push.isChecked)

        push.performClick()

        // Polled until the switch is enabled again, which the checks below take as the end of the
        // save.
        api.awaitMain { idleFor(100); push.isEnabled.takeIf { it } }
        assertFalse(push.isChecked)
        // Only the main push flag changes; the extra flag stays on, and the kept current user
        // reads false as well.
        assertFalse(user.allowSocialPush)
        assertTrue(user.allowSocialPushExtra)
        assertEquals(false, PersistentConfig.currentUser!!.allowPush)
    }

    @Test
    fun eachTradeAndPriceSwitchIsSavedForTheAccount() {
        val user = api.signInApp()
        val page = openPage()
        // Each switch id paired with the key its value is stored under on the server.
        val switches = mapOf(
            R.id.priceChangeNotifySwitch to "allow_price_change_notify", R.id.weChatPushSwitch to "allow_wechat_trade_message",
            R.id.bargainRejectedSwitch to "allow_bargain_rejected_push", R.id.deliverySwitch to "allow_deliver_push",
            R.id.bargainChatSwitch to "allow_bargain_chat_message_push", R.id.auctionPushSwitch to "allow_auction_push",
        )
        for ((id, name) in switches) {
            val switch = page.findViewById<SwitchCompat>(id)
            // The expected value is the opposite of the switch's starting state, so the loop holds
            // for any initial setting.
            val wanted = !switch.isChecked
            switch.performClick()
            api.awaitMain { idleFor(100); switch.isEnabled.takeIf { it } }
            // A missing map or key reads as null and fails the comparison.
            val saved = if (name == "allow_auction_push") api.state.userMeta[user.id]?.get(name) else api.state.userPreferences[user.id]?.get(name)
            // The key name is the assertion message, so a failure names the switch.
            assertEquals(name, wanted, saved)
        }
    }

    @Test
    fun withNoCachedUserTheSwitchesShowOnceTheUserLoads() {
        // Logged in, the user's profile not fetched yet.
        val user = api.state.addUser("Tester", "10000000099")
        // Reports the login to the feature store with a session opened directly on the server,
        // bypassing the usual sign-in.
        AppFeatureFlags.store.notifyLogin(user.id, api.state.openSession(user))
        // No current user is kept before the page opens, which is the case under test.
        assertNull(PersistentConfig.currentUser)
        val page = openPage()

        val switches = listOf(R.id.pushSwitch, R.id.pushExtraSwitch, R.id.weChatPushSwitch).map { page.findViewById<SwitchCompat>(it) }
        // Returns the switches only once all three are shown with a size; the main switch must
        // then read on.
        api.awaitMain { idleFor(100); switches.takeIf { all -> all.all { it.isShownWithSize() } } }
        assertTrue(switches[0].isChecked)
    }

    /** The page as the settings open it. */
    private fun openPage(): PushSettingsActivity {
        val host = hostScreen()
        PushNavigator.startPushSettings(host)
        // Idles once after setup before handing the page back.
        return Robolectric.buildActivity(PushSettingsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get().also { idleFor(100) }
    }
}
