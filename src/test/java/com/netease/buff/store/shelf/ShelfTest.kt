package com.netease.buff.store.shelf

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.listing.creation.ui.SellingActivity
import com.netease.buff.store.delivery.soldItem
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.failOnMainThreadThrows
import com.netease.buff.testing.selectShownCards
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.switchGame
import com.netease.buff.testing.syncSwitches
import com.netease.buff.testing.tabTitles
import com.netease.buff.widget.view.TabItemView
import features.AppFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ServerState
import server.ShelfRoutes
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The store tab's shelf shows the seller's listings, and a selected one is taken off sale. The toolbar's game switcher shows the
 * game's icon, badged for a sale waiting in another game (not in this one); after a game switch the shelf shows the picked game's listings.
 * Listings repriced, then delisted as the seller goes on to Offers, leave the main thread running when the shelf's list ends after its view is gone.
 * On sale, given a new view on the way back from Offers, shows its listing and settings icon again and selects by touch.
 * For rent, given a new view on the way back from Offers, shows its rent listing again and selects by touch.
 */
@RunWith(RobolectricTestRunner::class)
class ShelfTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun selectedListingIsTakenOffSale() {
        val state = api.state
        val seller = api.signIn()
        AppFeatureFlags.store.notifyLogin(seller.id, state.sessions.entries.first { it.value == seller.id }.key)
        val (kept, cancelled) = state.goods.values.filter { it.game == "csgo" }.take(2).map { goods ->
            ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "12.00", state.newId("A"), mode = "manual").also { state.sellOrders[it.id] = it }
        }

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        val cards = api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == 2 } }
        val card = cards.first { it.nameText == state.goods.getValue(cancelled.goodsId).name }
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idleFor(600)
        card.iconView.performClick()
        idleFor(600)
        main.findViewById<View>(R.id.cancelOrders).performClick()
        val confirm = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog() as? AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val left = api.awaitMain { idleFor(200); shownCards(main.window.decorView).takeIf { it.size == 1 } }

        assertEquals(ShelfRoutes.STATE_CANCELED, cancelled.state)
        assertEquals(ServerState.STATE_ON_SALE, kept.state)
        assertEquals(state.goods.getValue(kept.goodsId).name, left.single().nameText)
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun theStoresGameIconTellsOfAnotherGamesSaleAndSwitchesToThePickedGamesListings() {
        val state = api.state
        val seller = api.signIn()
        AppFeatureFlags.store.notifyLogin(seller.id, state.sessions.entries.first { it.value == seller.id }.key)
        val (csgo, dota2) = listOf("csgo", "dota2").map { game ->
            val goods = state.goods.values.first { it.game == game }
            ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "12.00", state.newId("A"), mode = "manual").also { state.sellOrders[it.id] = it }
        }
        (1..2).forEach { soldItem(state, seller, state.goods.values.filter { it.game == "csgo" }[it]) }
        val main = api.startMainFromLauncher()
        val bar = main.findViewById<ViewGroup>(R.id.bottomNavigation)
        bar.getChildAt(3).performClick()
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).singleOrNull()?.takeIf { it.nameText == state.goods.getValue(csgo.goodsId).name } }
        // The game switcher shows CS2's icon; the Store tab's badge tells of the CS2 sale, the switcher's badge does not.
        val icon = shownViews(main.window.decorView, ImageView::class.java).first { it.id == R.id.gameIcon && it.isShown }
        assertEquals(R.drawable.business_shared_ic_logo_little_csgo, icon.drawable?.let { shadowOf(it).createdFromResId })
        assertTrue(icon.isShownWithSize() && icon.drawable.intrinsicWidth > 0 && icon.drawable.intrinsicHeight > 0)
        val badge = (icon.parent as View).findViewById<View>(R.id.toolbarGameNotificationView)
        api.awaitMain { idleFor(100); bar.getChildAt(3).findViewById<View>(R.id.indicator).takeIf { it.isShown } }
        assertFalse(badge.isShown)

        // A Dota 2 sale waits too: the Store looked at again badges the game switcher's icon.
        soldItem(state, seller, state.goods.values.filter { it.game == "dota2" }[1])
        bar.getChildAt(4).performClick()
        idleFor(600)
        bar.getChildAt(3).performClick()
        api.awaitMain { idleFor(100); badge.takeIf { it.isShownWithSize() } }

        switchGame(main, "Dota 2")

        val shown = api.awaitMain { idleFor(100); shownCards(main.window.decorView).map { it.nameText }.takeIf { it == listOf(state.goods.getValue(dota2.goodsId).name) } }
        assertEquals(listOf(state.goods.getValue(dota2.goodsId).name), shown)
        assertEquals(R.drawable.business_shared_ic_logo_little_dota2, shadowOf(icon.drawable).createdFromResId)
        // To deliver counts the Dota 2 sale, not the two CS2 ones.
        val toDeliver = shownViews(main.window.decorView, TabItemView::class.java).single { it.textView.text.toString() == main.getString(R.string.store_title_deliver) }
        assertEquals(View.VISIBLE to "1", toDeliver.newIndicator.visibility to toDeliver.newIndicator.text.toString())
    }

    @Test
    fun listingsRepricedThenDelistedOnTheWayToOffersLeaveTheMainThreadRunning() {
        val state = api.state
        val seller = api.signIn()
        AppFeatureFlags.store.notifyLogin(seller.id, state.sessions.entries.first { it.value == seller.id }.key)
        val orders = state.goods.values.filter { it.game == "csgo" }.take(2).map { goods ->
            ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "12.00", state.newId("A"), mode = "manual").also { state.sellOrders[it.id] = it }
        }
        // With the rent and package tabs too, Offers lies beyond the pages the store keeps beside On sale.
        state.userMeta[seller.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true), "allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT, SwitchSettings.Key.ALLOW_PACKAGE_DEAL)

        failOnMainThreadThrows {
            val main = api.startMainFromLauncher()
            main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
            api.selectShownCards(main, orders.size)
            main.findViewById<View>(R.id.changePrice).performClick()
            val intent = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
            val panel = Robolectric.buildActivity(SellingActivity::class.java, intent).setup().get()
            api.awaitMain { idleFor(100); shownViews(panel.window.decorView, EditText::class.java).takeIf { it.size == 2 } }.forEach { it.setText("38.50") }
            idleFor(600)
            panel.findViewById<View>(R.id.submit).performClick()
            api.awaitMain { idleFor(100); panel.isFinishing.takeIf { it } }
            shadowOf(main).receiveResult(intent, shadowOf(panel).resultCode, shadowOf(panel).resultIntent)
            val cards = api.selectShownCards(main, orders.size)
            val shelf = FragmentManager.findFragment<ShelfFragment>(cards.first())
            // The list the shelf asks for once delisted comes, as over a slow network, after On sale's view is gone.
            val onSale = "/api/market/sell_order/on_sale"
            val answer = api.server.routes.find("GET", onSale)!!.handler
            val viewGone = CountDownLatch(1)
            api.server.routes.get(onSale) { call, served -> viewGone.await(10, TimeUnit.SECONDS); answer(call, served) }
            main.findViewById<View>(R.id.cancelOrders).performClick()
            api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Delisted, the shelf loads its list again.
            api.awaitMain { ShadowToast.getTextOfLatestToast()?.takeIf { it == main.getString(R.string.store_shelf_cancel_success, orders.size) } }
            api.showTab(main, main.getString(R.string.store_title_bargains))
            api.awaitMain { settlePagers(main.window.decorView); cards.none { it.isAttachedToWindow }.takeIf { it } }
            viewGone.countDown()
            // The list ends, emptied of the delisted listings.
            api.awaitMain { idleFor(100); shelf.adapter.isDataEmpty().takeIf { it } }
        }
        assertEquals(List(2) { ShelfRoutes.STATE_CANCELED to "38.50" }, orders.map { it.state to it.price })
    }

    @Test
    fun onSaleBackFromOffersShowsItsListingAgainAndSelectsByTouch() {
        val state = api.state
        val seller = api.signIn()
        AppFeatureFlags.store.notifyLogin(seller.id, state.sessions.entries.first { it.value == seller.id }.key)
        val goods = state.goods.values.first { it.game == "csgo" }
        ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "12.00", state.newId("A"), mode = "manual").also { state.sellOrders[it.id] = it }
        // With the rent and package tabs too, Offers lies beyond the pages the store keeps beside On sale.
        state.userMeta[seller.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true), "allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT, SwitchSettings.Key.ALLOW_PACKAGE_DEAL)

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        val first = api.awaitMain { idleFor(100); shownCards(main.window.decorView).singleOrNull() }
        api.showTab(main, main.getString(R.string.store_title_bargains))
        api.awaitMain { settlePagers(main.window.decorView); (!first.isAttachedToWindow).takeIf { it } }
        api.showTab(main, main.getString(R.string.store_title_shelf_manual))

        api.awaitMain { idleFor(100); shownViews(main.window.decorView, ImageView::class.java).firstOrNull { it.id == R.id.shelfStoreSettingsIcon && it.isShownWithSize() && onShownPage(it) } }
        assertEquals(goods.name, api.selectShownCards(main, 1).single().nameText)
        api.awaitText(main, "1 / 1")
    }

    @Test
    fun forRentBackFromOffersShowsItsListingAgainAndSelectsByTouch() {
        val state = api.state
        val seller = api.signIn()
        AppFeatureFlags.store.notifyLogin(seller.id, state.sessions.entries.first { it.value == seller.id }.key)
        val (leased, auto) = state.goods.values.filter { it.game == "csgo" }.take(2)
        state.addSellOrder(leased.id, seller.id, "90.00").rent = ServerState.RentTerms("1.20", 1, 8, "90.00")
        ServerState.SellOrder(state.newId("S"), auto.id, seller.id, "12.00", state.newId("A"), mode = "auto").also { state.sellOrders[it.id] = it }
        // With the auto delivery and package tabs too, Offers lies beyond the pages the store keeps beside For rent.
        state.userMeta[seller.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true), "allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT, SwitchSettings.Key.ALLOW_PACKAGE_DEAL)

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.tabTitles(main, main.getString(R.string.store_title_shelf_auto))
        api.showTab(main, main.getString(R.string.store_title_lease))
        val first = api.awaitMain { idleFor(100); shownCards(main.window.decorView).singleOrNull() }
        api.showTab(main, main.getString(R.string.store_title_bargains))
        api.awaitMain { settlePagers(main.window.decorView); (!first.isAttachedToWindow).takeIf { it } }
        api.showTab(main, main.getString(R.string.store_title_lease))

        assertEquals(leased.name, api.selectShownCards(main, 1).single().nameText)
        api.awaitText(main, "1 / 1")
    }
}
