/*
 * Robolectric tests take the seller's own listing off sale or reprice it through the app's
 * screens, against the in-process server of ApiServerRule, whose state each test seeds directly
 * and later checks. Every test starts from openOwnListingFromShelf, which stores one sell order
 * for a signed-in seller and opens its item detail through the shelf tab. The test then taps
 * buttons, answers dialogs and asserts on both the stored order and the page. Waits go through
 * api.awaitMain, which reruns its block, with idleFor inside it, until the block yields a non-null
 * value.
 */
package com.netease.buff.goodsDetail.ui

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.account.AccountManager
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.listing.creation.ui.SellingActivity
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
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
import request.BoundSteamInfoRequest
import server.SellOrderCancelCheckRoutes
import server.ServerState
import server.ShelfRoutes

/** The seller's own listing, opened from the store shelf, is taken off sale from its item detail (after a rate warning when one applies) or repriced. */
@RunWith(RobolectricTestRunner::class)
class GoodsDetailSellerActionsTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Signing out after each test keeps a session from carrying into the next one.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun sellerCancelsTheListingFromItsDetail() {
        val (page, order) = openOwnListingFromShelf()

        page.findViewById<View>(R.id.cancelButton).performClick()
        // The cancel waits for this confirmation. confirm matches the dialog by its exact message,
        // so any other dialog keeps it waiting.
        confirm(page.getString(R.string.goods_detail_cancel_order_confirm))

        // The toast is polled because it only appears once the cancel request has returned.
        assertEquals(page.getString(R.string.goods_detail_cancel_order_done), api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast() })
        // The order stays in server state with a canceled state rather than being removed, and it
        // drops out of onSale.
        assertEquals(ShelfRoutes.STATE_CANCELED, order.state)
        assertTrue(api.state.onSale(order.goodsId).none { it.id == order.id })
        assertEquals(View.GONE, page.findViewById<View>(R.id.cancelButton).visibility)
    }

    @Test
    fun rateWarningIsConfirmedBeforeTheCancel() {
        val (page, order) = openOwnListingFromShelf()
        // The seller took as many orders off sale in the last hour as the server allows.
        repeat(SellOrderCancelCheckRoutes.CANCELS_PER_HOUR) {
            // Each added order is canceled straight away, so only their count matters.
            api.state.addSellOrder(order.goodsId, order.sellerId, "10.00").state = ShelfRoutes.STATE_CANCELED
        }

        val ask = page.getString(R.string.goods_detail_cancel_order_confirm)
        page.findViewById<View>(R.id.cancelButton).performClick()
        confirm(ask)
        // The warning is the showing dialog whose message is not blank and differs from the first
        // question, so the confirmation dialog cannot be taken for it.
        val warning = api.awaitMain { idleFor(100); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && messageOf(it).let { m -> m.isNotBlank() && m != ask } } }
        // Until the warning is accepted the order is still on sale, which shows the cancel waits
        // on this second step.
        assertEquals(ServerState.STATE_ON_SALE, order.state)
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // This wait is the assertion: it only returns once the order reads as canceled.
        api.awaitMain { idleFor(100); order.state.takeIf { it == ShelfRoutes.STATE_CANCELED } }
    }

    @Test
    fun sellerChangesThePriceFromItsDetail() {
        val (page, order) = openOwnListingFromShelf()
        // The single-order price change opens for the current Steam account, which the app fetches after a login.
        api.awaitMain { idleFor(100); AccountManager.currentSteamAccount() }

        page.findViewById<View>(R.id.primaryThemeButton).performClick()
        // Robolectric records started activities without launching them, so the selling screen is
        // built from the intent by hand.
        val intent = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        val selling = Robolectric.buildActivity(SellingActivity::class.java, intent).setup().get()
        // single() fails unless the selling screen shows exactly one text field.
        shownViews(selling.window.decorView, EditText::class.java).single().setText("25.5")
        idleFor(600)
        selling.findViewById<View>(R.id.submit).performClick()
        api.awaitMain { idleFor(100); selling.isFinishing.takeIf { it } }
        // The selling screen's result is handed back to the detail page by hand, which then shows
        // the new price.
        shadowOf(page).receiveResult(intent, shadowOf(selling).resultCode, shadowOf(selling).resultIntent)
        idleFor(100)

        // "25.5" typed in is stored as "25.50", with two decimals.
        assertEquals("25.50", order.price)
        assertTrue(page.findViewById<TextView>(R.id.price).text.toString(), "25.5" in page.findViewById<TextView>(R.id.price).text)
    }

    /** Signs a seller (with a bound Steam account) in with one listing, opens the store shelf and taps the listing's card: its item detail. */
    private fun openOwnListingFromShelf(): Pair<GoodsDetailActivity, ServerState.SellOrder> {
        val seller = api.signInApp(nickname = "Seller Two", mobile = "10000000077")
        // The seller's Steam id is set on the server user, and the request then lets the app pick
        // up the binding.
        seller.steamId = "76561190000000077"
        api.execute(BoundSteamInfoRequest())
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val order = ServerState.SellOrder(api.state.newId("S"), goods.id, seller.id, "12.00", api.state.newId("A"), mode = "manual")
        api.state.sellOrders[order.id] = order

        val main = api.startMainFromLauncher()
        // Child 3 of the bottom navigation is tapped to reach the shelf.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        // singleOrNull keeps waiting while none or several cards show, so only the seeded listing
        // passes.
        val card = api.awaitMain { idleFor(100); shownCards(main.window.decorView).singleOrNull() }
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idleFor(600)
        card.performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        val page = Robolectric.buildActivity(GoodsDetailActivity::class.java, intent).setup().get()
        // A visible cancel button means the detail has loaded the order as the viewer's own.
        api.awaitMain { idleFor(100); page.findViewById<View>(R.id.cancelButton)?.takeIf { it.visibility == View.VISIBLE } }
        // This clears the tap spacing before the caller's first tap.
        idleFor(600)
        return page to order
    }

    /** Waits for the dialog that shows [message] and presses its positive button. */
    private fun confirm(message: String) {
        dialogShowing(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
    }

    private fun dialogShowing(message: String): AlertDialog = api.awaitMain {
        idleFor(100)
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && messageOf(it) == message }
    }

    /**
     * This returns an empty string when the dialog has no message view.
     */
    private fun messageOf(dialog: AlertDialog): String = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty()
}
