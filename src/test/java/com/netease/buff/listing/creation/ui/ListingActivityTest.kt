package com.netease.buff.listing.creation.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.selectShownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startFromInventory
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState

/**
 * The new listing page, which the launch config turns on for CS here: an item listed from the
 * inventory's Sell button is put on sale at the price entered, after confirming; an item the server
 * refuses shows its error and stays off sale; two items of one goods, stacked, are listed at the
 * price entered on their one row; two listings picked on the shelf get new prices from its Change
 * price button.
 */
@RunWith(RobolectricTestRunner::class)
class ListingActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun newPagesOn() {
        api.state.launchConfig.newListingPage["csgo"] = true
        api.state.launchConfig.newChangePricePage["csgo"] = true
    }

    @After
    fun tearDown() {
        // The app keeps the switches the launch config sent; later tests start without them.
        PersistentConfig.Keys.newListingPage().setAll(null)
        PersistentConfig.Keys.newChangePricePage().setAll(null)
        signOutApp()
    }

    @Test
    fun itemIsListedAtThePriceEnteredThenConfirmed() {
        val seller = api.signInApp()
        val (asset) = api.ownAssets(seller, 1)

        val page = listAndConfirm(asset, "25.5")

        val order = api.awaitMain { idleFor(100); api.state.sellOrders.values.firstOrNull { it.assetId == asset.assetId } }
        // The inventory lists in auto delivery until the user picks another mode.
        assertEquals(listOf(seller.id, "25.50", ServerState.STATE_ON_SALE, "auto"), listOf(order.sellerId, order.price, order.state, order.mode))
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

    @Test
    fun aStackedPairIsListedAtThePriceEnteredOnItsRow() {
        val seller = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        repeat(2) { ServerState.SteamAsset(api.state.newId("A"), seller.id, goods.id).also { api.state.steamInventory[it.assetId] = it } }

        val intent = api.startFromInventory(listOf(goods.name, goods.name), R.id.sellButton)
        val page = Robolectric.buildActivity(ListingActivity::class.java, intent).setup().get()
        api.awaitText(page, goods.name)
        // Two items of one goods: stacked, they share one row and its one price field.
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, EditText::class.java).takeIf { it.size == 2 } }
        val stack = page.findViewById<CheckBox>(R.id.stack)
        assertTrue(stack.isShown)
        stack.performClick()
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, EditText::class.java).singleOrNull() }.setText("30")
        next(page).performClick()

        val orders = api.awaitMain { idleFor(100); api.state.sellOrders.values.filter { it.goodsId == goods.id && it.sellerId == seller.id }.takeIf { it.size == 2 } }
        assertEquals(listOf("30.00", "30.00"), orders.map { it.price })
    }

    @Test
    fun listingsPickedOnTheShelfGetTheirNewPrices() {
        val seller = api.signInApp()
        val orders = api.state.goods.values.filter { it.game == "csgo" }.take(2).map { goods ->
            ServerState.SellOrder(api.state.newId("S"), goods.id, seller.id, "12.00", api.state.newId("A"), mode = "manual").also { api.state.sellOrders[it.id] = it }
        }

        val page = Robolectric.buildActivity(ListingActivity::class.java, changePriceOnShelf(orders.size)).setup().get()
        api.awaitText(page, api.state.goods.getValue(orders[0].goodsId).name)
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, EditText::class.java).takeIf { it.size == 2 } }.forEach { it.setText("13") }
        next(page).performClick()

        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals(listOf("13.00", "13.00"), orders.map { it.price })
    }

    /**
     * Lists [asset] from the inventory's Sell button: types [price] on the list step, goes on to
     * the confirm step, runs [beforeConfirm] and taps confirm.
     */
    private fun listAndConfirm(asset: ServerState.SteamAsset, price: String, beforeConfirm: () -> Unit = {}): ListingActivity {
        val name = api.state.goods.getValue(asset.goodsId).name
        val intent = api.startFromInventory(listOf(name), R.id.sellButton)
        assertEquals(ListingActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(ListingActivity::class.java, intent).setup().get()
        api.awaitText(page, name)
        shownViews(page.window.decorView, EditText::class.java).single().setText(price)
        val confirm = next(page)
        beforeConfirm()
        confirm.performClick()
        return page
    }

    /** Taps the list step's next and returns the confirm step's confirm button. */
    private fun next(page: ListingActivity): View {
        page.findViewById<View>(R.id.next).performClick()
        return api.awaitMain { idleFor(100); page.findViewById<View>(R.id.confirm)?.takeIf { it.isShown } }
    }

    /** Opens the store tab's shelf, selects its [count] listings and taps Change price: the screen that starts. */
    private fun changePriceOnShelf(count: Int): Intent {
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.selectShownCards(main, count)
        main.findViewById<View>(R.id.changePrice).performClick()
        return api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }.also {
            assertEquals(ListingActivity::class.java.name, it.component?.className)
        }
    }
}
