package com.netease.buff.settings_push.ui

import androidx.appcompat.widget.SwitchCompat
import app.listing.router.PushNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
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

/** Turning push notifications off on the push settings page saves it on the server and in the app's account. */
@RunWith(RobolectricTestRunner::class)
class PushSettingsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun switchingPushOffSavesItForTheAccount() {
        val user = api.signInApp()
        val host = hostScreen()
        PushNavigator.startPushSettings(host)
        val page = Robolectric.buildActivity(PushSettingsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(100)
        val push = page.findViewById<SwitchCompat>(R.id.pushSwitch)
        assertTrue(push.isChecked)

        push.performClick()

        api.awaitMain { idleFor(100); push.isEnabled.takeIf { it } }
        assertFalse(push.isChecked)
        assertFalse(user.allowSocialPush)
        assertTrue(user.allowSocialPushExtra)
        assertEquals(false, PersistentConfig.currentUser!!.allowPush)
    }
}
