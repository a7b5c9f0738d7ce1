/*
 * Launches the accelerator entry from a settings screen and builds the page from the intent it
 * started. It then checks both the page's own state and the status held by BoosterService.
 */
package com.netease.buff.userCenter.steam

import boost.BoostStatus
import booster.BoosterService
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The accelerator entry opens the accelerator page, which, with no accelerator service in this
 * build, closes at once and leaves the accelerator stopped.
 */
@RunWith(RobolectricTestRunner::class)
class SteamAcceleratorActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun acceleratorEntryOpensThePageWhichClosesWithTheAcceleratorStopped() {
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The launch must report that it handled the entry, and the page is built from the intent
        // it started rather than from a hand-made one.
        assertTrue(Entry(type = Entry.Type.STEAM_ACCELERATOR.value).launch(host))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(SteamAcceleratorActivity::class.java.name, intent.component!!.className)

        val page = Robolectric.buildActivity(SteamAcceleratorActivity::class.java, intent).setup().get()

        assertTrue(page.isFinishing)
        // The status is read right after setup, with no idling, so it must already read stopped
        // once the page has finished.
        assertEquals(BoostStatus.STOPPED, BoosterService.status.value)
    }
}
