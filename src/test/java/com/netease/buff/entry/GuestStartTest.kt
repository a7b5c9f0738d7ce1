package com.netease.buff.entry

import android.view.View
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.startMainFromLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Launched with nobody signed in, the app stays on the main screen (the calls of its first seconds
 * open no login), and the bottom bar and the market's tab strip name their pages.
 */
@RunWith(RobolectricTestRunner::class)
class GuestStartTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun guestLaunchStaysOnTheMainScreen() {
        val main = api.startMainFromLauncher()
        // The main screen's delayed calls (user meta, trades, filters) go out within its first ten seconds.
        val started = (1..60).flatMap {
            idleFor(200)
            Thread.sleep(20)
            generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        }

        assertFalse(started.toString(), "com.netease.buff.account.login.activity.LoginActivity" in started)
        assertFalse(main.isFinishing)
    }

    @Test
    fun bottomBarAndMarketTabsNameTheirPages() {
        val main = api.startMainFromLauncher()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val market = main.findViewById<View>(R.id.marketContainer)

        assertEquals(listOf("Home", "Discover", "Inventory", "Store", "Mine"), (0 until bar.childCount).map { bar.getTabTextAt(it) })
        api.awaitMain { idleFor(100); shownTexts(market).takeIf { "Home" in it } }
    }
}
