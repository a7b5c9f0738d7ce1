/*
 * Seeds a paid sale whose order the delivery book marks as unsendable, plus a spare Steam asset of
 * the same goods owned by the seller. It then drives the app from the launcher to Store > To
 * deliver and taps the replacement action. The screen that starts is built by hand from the
 * captured intent. The test checks the Deliver colour before and after a pick, then expects a
 * server trade of type "3" carrying the spare asset and the page finishing.
 */
package com.netease.buff.store.delivery

import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.DeliveryRoutes
import server.ServerState

/** From Store > To deliver, a sold item whose asset can't be sent is delivered with another asset of the same goods that the seller picks. */
@RunWith(RobolectricTestRunner::class)
class DeliverReplacementActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun pickedAssetIsDeliveredInstead() {
        val state = api.state
        val seller = api.signInApp()
        val (goods, order) = soldItem(state, seller)
        // Listing the order as unsendable is what makes its row show the replacement action.
        DeliveryRoutes.book(state).unsendable += order.id
        // The spare shares the sold goods' id, so it is the one card the replacement page is
        // awaited to show.
        state.steamInventory["A-spare"] = ServerState.SteamAsset("A-spare", seller.id, goods.id)

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        clickable(api.awaitText(main, main.getString(R.string.store_title_deliver))).performClick()
        api.awaitText(main, goods.name)
        idleFor(600)
        clickable(api.awaitText(main, main.getString(R.string.replacement_action))).performClick()
        // The app's start request is only recorded, so the test waits for the intent and builds
        // that activity itself.
        val started = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        val page = Robolectric.buildActivity(DeliverReplacementActivity::class.java, started).setup().get()
        val card = api.awaitMain { idleFor(100); shownCards(page.window.decorView).singleOrNull() }
        idleFor(600)
        val deliver = api.awaitText(page, "Deliver")
        val grey = page.getColor(R.color.text_secondary)
        assertEquals("Deliver with nothing picked reads grey", grey, deliver.currentTextColor)
        card.iconView.performClick()
        idleFor(600)
        assertNotEquals("Deliver after a pick reads grey", grey, deliver.currentTextColor)
        deliver.performClick()

        val trade = api.awaitMain { idleFor(100); state.trades.values.firstOrNull { it.type == "3" } }
        // The trade holds exactly one pair: the spare asset, not the sold listing's own asset.
        assertEquals(listOf(goods.id to "A-spare"), trade.items)
        // Waits until the page finishes after delivering.
        api.awaitMain { idleFor(200); page.isFinishing.takeIf { it } }
    }
}
