/*
 * Drives the package-selling flow against the rule's in-memory API server. A signed-in seller owns
 * two assets and has bundle inventory allowed for csgo in the user meta. The seller opens the page
 * from the inventory, types one price and submits. The test then reads the server state to find
 * the package-mode sell order and the asset ids filed under it, and checks that the page finished
 * with RESULT_OK.
 */
package com.netease.buff.package_deal.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.listing.creation.ui.ownAssets
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startFromInventory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ListingRoutes

/**
 * Where the user's meta allows bundle inventory, the inventory's selection is sold as a package: the page shows the
 * items with their count, and lists them together in one sell order at the one price entered.
 */
@RunWith(RobolectricTestRunner::class)
class PackageSellingActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun itemsAreListedAsOnePackage() {
        val seller = api.signInApp()
        // Two assets are owned here, so the summary below is formatted with a count of 2.
        val assets = api.ownAssets(seller, 2)

        // Set before the inventory is opened, so the flag is already in the server's user meta
        // when the flow starts.
        api.state.userMeta[seller.id] = mutableMapOf("allow_bundle_inventory" to mapOf("csgo" to true))

        val intent = api.startFromInventory(assets.map { api.state.goods.getValue(it.goodsId).name }, R.id.packageButton)
        val page = Robolectric.buildActivity(PackageSellingActivity::class.java, intent).setup().get()
        assets.forEach { api.awaitText(page, api.state.goods.getValue(it.goodsId).name) }
        // The summary string is formatted with count 2 and an empty second argument, and only its
        // text before the first comma is compared, so whatever follows that comma on screen is not
        // checked.
        assertTrue(page.findViewById<TextView>(R.id.summary).text.startsWith(page.getString(R.string.package_selling_summary, 2, "").substringBefore(",")))
        // single() fails the test unless exactly one EditText is shown, and that field takes the
        // package price.
        shownViews(page.window.decorView, EditText::class.java).single().setText("60")
        idleFor(600)
        page.findViewById<View>(R.id.submit).performClick()

        // The block yields null until a sell order in package mode exists; the "60" typed above
        // must then read back as "60.00".
        val order = api.awaitMain { idleFor(100); api.state.sellOrders.values.firstOrNull { it.mode == ListingRoutes.MODE_PACKAGE } }
        assertEquals("60.00", order.price)
        // The package table maps an order id to its asset ids; comparing them as sets ignores
        // order but still needs both assets under this order.
        assertEquals(assets.map { it.assetId }.toSet(), ListingRoutes.packages(api.state)[order.id]?.toSet())
        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }
}
