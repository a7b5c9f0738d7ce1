/*
 * Walks from a host screen through the preferences navigator to the preferences page and then to
 * the currency picker. Each activity is built from the intent Robolectric recorded. Choosing a
 * currency row must store it on the server for the user, update the app's stored account and
 * finish the picker.
 */
package com.netease.buff.settings_preferences.ui.activity

import app.listing.router.PreferencesNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Picking a price currency from the preferences page saves it for the account and closes the picker. */
@RunWith(RobolectricTestRunner::class)
class CurrencySelectorActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun pickingACurrencySavesItForTheAccount() {
        val user = api.signInApp()
        val host = hostScreen()
        PreferencesNavigator.startPreferences(host)
        val prefs = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(600) // past the views' click debounce
        prefs.findViewById<android.view.View>(R.id.priceCurrencyContainer).performClick()
        idleFor(100)
        val intent = shadowOf(prefs).nextStartedActivity
        assertEquals(CurrencySelectorActivity::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(CurrencySelectorActivity::class.java, intent).setup().get()

        // The currency list loads before its rows exist, so the test waits for the row's label to
        // appear. The tap then goes to the whole row that holds the label.
        rowOf(api.awaitText(picker, "US Dollar (USD)")).performClick()

        // Waiting for the picker to finish keeps the server and app checks from running before the
        // save completes.
        api.awaitMain { idleFor(100); picker.isFinishing.takeIf { it } }
        // The server keeps each user's preferences as a key-value map; the currency is stored
        // under buff_price_currency.
        assertEquals("USD", api.state.userPreferences[user.id]!!["buff_price_currency"])
        assertEquals("USD", PersistentConfig.user!!.currencyName)
        assertTrue(picker.isFinishing)
    }
}
