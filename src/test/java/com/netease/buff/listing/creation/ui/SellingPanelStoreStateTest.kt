/*
 * Checks, under Robolectric against the fake API server held by the rule, that opening the selling
 * page for one owned asset starts the store settings activity when the seller's store has state
 * "1". The store state is set before the page opens, and sign-out runs after each test.
 */
package com.netease.buff.listing.creation.ui

import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import order.OrderMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StoreRoutes

/** The selling panel tells a seller whose store is closed: it opens the store's offline entry, the store settings. */
@RunWith(RobolectricTestRunner::class)
class SellingPanelStoreStateTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun aClosedStoreOpensTheStoreSettings() {
        val seller = api.signInApp()
        StoreRoutes.store(api.state, seller.id).state = "1"
        val (asset) = api.ownAssets(seller, 1)

        val page = api.openListing(listOf(asset), OrderMode.AUTO, melnoTec = false, SellingActivity::class.java)

        // Polls on the main thread, idling 100 ms each round, until the page has started an
        // activity, then compares that activity's class by its name as a string.
        val started = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        assertEquals("com.netease.buff.store.setting.StoreSettingsActivity", started.component?.className)
    }
}
