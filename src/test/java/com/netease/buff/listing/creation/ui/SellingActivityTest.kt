/*
 * Covers the selling panel, SellingActivity, reached by calling
 * ListingCreationRouter.launchCreateListing directly instead of through taps in the inventory.
 * Each test seeds CS assets, types prices into the panel's EditText fields and submits. It then
 * reads the sell orders the fake server recorded, the latest toast or the activity's result.
 * openListing runs the router in a coroutine on a host activity, waits for the intent it starts
 * and builds the named screen from it. ownAssets and openListing are internal, and the
 * ListingActivityTest uses ownAssets too.
 */
package com.netease.buff.listing.creation.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.endpoints.BroadcastMessenger
import app.like.CurrencyFormatter
import app.listing.router.ListingCreationRouter
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.applyBulkAction
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import kotlinx.coroutines.launch
import order.OrderMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ServerState
import sell.ListingSource
import java.math.BigDecimal

/**
 * Listing an inventory item (new-listing page off) opens the selling panel; the entered price is put on sale, a zero price refused;
 * the bulk price adjustment changes all prices, and the total and its fee follow; identical items stack under one price.
 */
@RunWith(RobolectricTestRunner::class)
class SellingActivityTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Signing out keeps the next test from starting signed in.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun itemIsListedAtTheEnteredPrice() {
        val seller = api.signInApp()
        val (asset) = api.ownAssets(seller, 1)
        val goods = api.state.goods.getValue(asset.goodsId)

        // Passes AUTO as the mode; the order's mode is later checked as "auto".
        val page = api.openListing(listOf(asset), OrderMode.AUTO, melnoTec = false, SellingActivity::class.java)
        api.awaitText(page, goods.name)
        // single() fails unless exactly one price field shows for the one item.
        shownViews(page.window.decorView, EditText::class.java).single().setText("25.5")
        // More than half a second passes before submit, past the gap within which taps are
        // dropped.
        idleFor(600)
        page.findViewById<View>(R.id.submit).performClick()

        // Waits until the server holds an order for this asset; the "25.5" typed comes back as
        // "25.50".
        val order = api.awaitMain { idleFor(100); api.state.sellOrders.values.firstOrNull { it.assetId == asset.assetId } }
        assertEquals(listOf(seller.id, "25.50", ServerState.STATE_ON_SALE, "auto"), listOf(order.sellerId, order.price, order.state, order.mode))
        // The panel finishes after the listing, and only then is its result code read.
        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun bulkAdjustmentLowersThePricesAndTheFeeFollows() {
        val seller = api.signInApp()
        val assets = api.ownAssets(seller, 2)

        val page = api.openListing(assets, OrderMode.AUTO, melnoTec = false, SellingActivity::class.java)
        // The fields are read once and checked again after the adjustment, so the dialog writes
        // into these same views.
        val inputs = shownViews(page.window.decorView, EditText::class.java)
        inputs[0].setText("10")
        inputs[1].setText("20")
        idleFor(600)
        // Applies bulk action 0 with "-10"; 10 becoming 9 and 20 becoming 18 shows it taking ten
        // percent off.
        applyBulkAction(page, 0, "-10")
        assertTrue(ShadowDialog.getLatestDialog() is BulkPriceAdjustDialog)

        // Prices are shown without trailing zeros.
        assertEquals(listOf("9", "18"), inputs.map { it.text.toString() })
        // The expected fee is the server's fee for each new price added up, and the total is 9 +
        // 18 = 27.
        val fee = BigDecimal(api.state.fee("9.00")) + BigDecimal(api.state.fee("18.00"))
        api.awaitText(page, page.getString(R.string.selling_total_and_fee, CurrencyFormatter.format(27.0), fee.toPlainString()))
        page.findViewById<View>(R.id.submit).performClick()
        val prices = api.awaitMain {
            idleFor(100)
            // return@awaitMain null leaves the whole block as soon as one asset has no order yet,
            // so the wait holds until both are listed.
            assets.map { asset -> api.state.sellOrders.values.firstOrNull { it.assetId == asset.assetId }?.price ?: return@awaitMain null }
        }
        // Sorted, so the check does not depend on the order of the server's sell orders.
        assertEquals(listOf("18.00", "9.00"), prices.sorted())
    }

    @Test
    fun identicalItemsStackUnderOnePrice() {
        val seller = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // Two assets of one goods, made by hand because ownAssets takes different goods.
        val assets = List(2) { ServerState.SteamAsset(api.state.newId("A"), seller.id, goods.id).also { api.state.steamInventory[it.assetId] = it } }

        val page = api.openListing(assets, OrderMode.AUTO, melnoTec = false, SellingActivity::class.java)
        val stack = page.findViewById<CheckBox>(R.id.stack)
        assertEquals(View.VISIBLE, stack.visibility)
        stack.performClick()
        // After stacking, one price field remains; singleOrNull keeps waiting while two still
        // show.
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, EditText::class.java).singleOrNull() }.setText("12")
        idleFor(600)
        page.findViewById<View>(R.id.submit).performClick()

        val prices = api.awaitMain {
            idleFor(100)
            assets.map { asset -> api.state.sellOrders.values.firstOrNull { it.assetId == asset.assetId }?.price ?: return@awaitMain null }
        }
        // Both orders take the one stacked price.
        assertEquals(listOf("12.00", "12.00"), prices)
    }

    @Test
    fun anItemTheMarketRefusesStaysOnThePanel() {
        val seller = api.signInApp()
        val assets = api.ownAssets(seller, 2)

        val page = api.openListing(assets, OrderMode.AUTO, melnoTec = false, SellingActivity::class.java)
        shownViews(page.window.decorView, EditText::class.java).forEach { it.setText("10") }
        idleFor(600)
        // The second asset leaves the server's inventory after the prices are typed, so only it is
        // refused on submit.
        api.state.steamInventory.remove(assets[1].assetId)
        page.findViewById<View>(R.id.submit).performClick()

        // The toast must show the message BroadcastMessenger builds from the server's "Asset Not
        // Found".
        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == BroadcastMessenger.getErrorMessage("Asset Not Found") } }
        // The first asset is still listed, so one refusal does not undo the others.
        assertEquals(listOf(assets[0].assetId), api.state.sellOrders.values.filter { it.sellerId == seller.id }.map { it.assetId })
        assertEquals(false, page.isFinishing)
        page.findViewById<View>(R.id.submit).performClick()
        // The second submit, with the refused item still on the panel, finishes the panel at once,
        // with no wait.
        assertEquals(true, page.isFinishing)
        // The result names only the asset that went on sale.
        assertEquals(listOf(assets[0].assetId), ListingCreationRouter.parseResult(shadowOf(page).resultIntent).results.map { it.assetId })
    }

    @Test
    fun aPriceOfZeroIsRefused() {
        val seller = api.signInApp()
        val (asset) = api.ownAssets(seller, 1)

        val page = api.openListing(listOf(asset), OrderMode.AUTO, melnoTec = false, SellingActivity::class.java)
        shownViews(page.window.decorView, EditText::class.java).single().setText("0")
        idleFor(600)
        // Zero is refused by the panel itself: the toast shows the invalid-price text and no order
        // reaches the server.
        page.findViewById<View>(R.id.submit).performClick()
        idleFor(500)

        assertEquals(page.getString(R.string.selling_price_invalid), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<ServerState.SellOrder>(), api.state.sellOrders.values.filter { it.assetId == asset.assetId })
        assertEquals(false, page.isFinishing)
    }
}

/** [count] CS items in [user]'s Steam inventory, of different goods. */
internal fun ApiServerRule.ownAssets(user: ServerState.User, count: Int): List<ServerState.SteamAsset> =
    state.goods.values.filter { it.game == "csgo" }.take(count).map { goods ->
        ServerState.SteamAsset(state.newId("A"), user.id, goods.id).also { state.steamInventory[it.assetId] = it }
    }

/**
 * Starts listing [assets] as the inventory's sell button does ([ListingCreationRouter.launchCreateListing])
 * and opens the screen it starts, which must be [screen].
 */
internal fun <T : Activity> ApiServerRule.openListing(assets: List<ServerState.SteamAsset>, mode: OrderMode, melnoTec: Boolean, screen: Class<T>): T {
    // The BuffActivity the router launches from; the intent it starts is read below.
    val host: BuffActivity = hostScreen()
    // Set by the router's failure callback; every round of the wait checks it, so a failed launch
    // fails at once with its message instead of waiting out.
    var failure: String? = null
    val infos = assets.map {
        val goods = state.goods.getValue(it.goodsId)
        // contextId "2" and instanceId "0" are fixed, and classId reuses the goods id.
        ListingPreviewRequestAssetInfo(game = goods.game, goodsId = goods.id, contextId = "2", assetId = it.assetId,
            classId = goods.id, instanceId = "0", marketHashName = goods.marketHashName)
    }
    // The test does not wait on this coroutine but on the activity it starts.
    host.launch {
        ListingCreationRouter.launchCreateListing(host, null, "csgo", mode, infos, { failure = it }, {}, ListingSource.INVENTORY,
            melnoTec, ListingCreationRouter.ListingType.LISTING_SELL, null)
    }
    val intent: Intent = awaitMain { idleFor(100); check(failure == null) { "listing failed: $failure" }; shadowOf(host).nextStartedActivity }
    // Fails here if the router started a screen other than the one asked for.
    assertEquals(screen.name, intent.component?.className)
    // Robolectric only records the started intent, so the screen is built from it and set up by
    // hand.
    return Robolectric.buildActivity(screen, intent).setup().get()
}
