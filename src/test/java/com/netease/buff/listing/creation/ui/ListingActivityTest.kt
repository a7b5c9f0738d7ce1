package com.netease.buff.listing.creation.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import order.OrderMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState

/** Listing an inventory item with the new listing page on: the price entered on the list step is put on sale after confirming; an item the server refuses shows its error and stays off sale. */
@RunWith(RobolectricTestRunner::class)
class ListingActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun newListingPageOn() {
        PersistentConfig.Keys.newListingPage()["csgo"] = true
    }

    @After
    fun tearDown() {
        PersistentConfig.Keys.newListingPage()["csgo"] = null
        signOutApp()
    }

    @Test
    fun itemIsListedAtThePriceEnteredThenConfirmed() {
        val seller = api.signInApp()
        val (asset) = api.ownAssets(seller, 1)

        val page = listAndConfirm(asset, "25.5")

        val order = api.awaitMain { idleFor(100); api.state.sellOrders.values.firstOrNull { it.assetId == asset.assetId } }
        assertEquals(listOf(seller.id, "25.50", ServerState.STATE_ON_SALE, "manual"), listOf(order.sellerId, order.price, order.state, order.mode))
        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun anItemTheServerRefusesShowsItsErrorAndIsNotListed() {
        val seller = api.signInApp()
        val (asset) = api.ownAssets(seller, 1)

        val page = listAndConfirm(asset, "25.5") {
            // The item leaves the inventory (traded away elsewhere) before the user confirms.
            api.state.steamInventory.remove(asset.assetId)
        }

        api.awaitText(page, "Asset Not Found")
        assertEquals(emptyList<ServerState.SellOrder>(), api.state.sellOrders.values.filter { it.assetId == asset.assetId })
        assertEquals(false, page.isFinishing)
    }

    /**
     * Opens the listing of [asset] from the inventory, types [price] on the list step, goes on to
     * the confirm step, runs [beforeConfirm] and taps confirm.
     */
    private fun listAndConfirm(asset: ServerState.SteamAsset, price: String, beforeConfirm: () -> Unit = {}): ListingActivity {
        val page = api.openListing(listOf(asset), OrderMode.MANUAL, melnoTec = false, ListingActivity::class.java)
        api.awaitText(page, api.state.goods.getValue(asset.goodsId).name)
        shownViews(page.window.decorView, EditText::class.java).single().setText(price)
        page.findViewById<View>(R.id.next).performClick()
        val confirm = api.awaitMain { idleFor(100); page.findViewById<View>(R.id.confirm)?.takeIf { it.isShown } }
        beforeConfirm()
        confirm.performClick()
        return page
    }
}
