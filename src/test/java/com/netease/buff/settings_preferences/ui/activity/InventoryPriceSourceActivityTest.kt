/*
 * Walks from a host screen to the preferences page and on to the inventory price source picker,
 * building each activity from its recorded intent. The picker offers its choices in a list dialog.
 * Picking the Steam item must store the source on the server and in the app's stored account. The
 * preferences page must then show the source once it is paused and resumed.
 */
package com.netease.buff.settings_preferences.ui.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listing.router.PreferencesNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Picking the inventory price source from the preferences page saves it for the account and the page shows it. */
@RunWith(RobolectricTestRunner::class)
class InventoryPriceSourceActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun pickingSteamPricesSavesItAndThePageShowsIt() {
        val user = api.signInApp()
        val host = hostScreen()
        PreferencesNavigator.startPreferences(host)
        // The controller is kept so the page can be paused and resumed at the end of the test.
        val prefsController = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val prefs = prefsController.get()
        idleFor(100)
        prefs.findViewById<View>(R.id.inventoryPriceSourceContainer).performClick()
        idleFor(100)
        val intent = shadowOf(prefs).nextStartedActivity
        assertEquals(InventoryPriceSourceActivity::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(InventoryPriceSourceActivity::class.java, intent).setup().get()
        idleFor(100)

        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The position comes from the enum's declaration order. It matches the dialog only while
        // the dialog lists the values in that same order.
        val steam = xe.InventoryPriceSource.values().indexOf(xe.InventoryPriceSource.STEAM)
        // performItemClick takes the row view, the position and the id, so the row view is built
        // from the adapter to stand in for the tapped row.
        list.performItemClick(list.adapter.getView(steam, null, list), steam, list.adapter.getItemId(steam))

        // Waiting for the picker to finish keeps the server and app checks from running before the
        // save completes.
        api.awaitMain { idleFor(100); picker.isFinishing.takeIf { it } }
        assertEquals("steam", api.state.userPreferences[user.id]!!["inventory_price"])
        assertEquals("steam", PersistentConfig.user!!.inventoryPriceSource)
        // The label is read only after the page is paused and resumed, the point at which it is
        // expected to show the saved source.
        prefsController.pause().resume()
        assertEquals(prefs.getString(R.string.price_source_steam), prefs.findViewById<TextView>(R.id.inventoryPriceSource).text.toString())
    }
}
