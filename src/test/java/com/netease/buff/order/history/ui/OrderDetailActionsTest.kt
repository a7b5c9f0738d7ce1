/*
 * Checks the actions on an order's detail page against the fake server. A buyer asks the seller to
 * send a manual_plus offer, and a seller cancels through the "more" popup and two confirm dialogs,
 * after which the buyer's wallet grows by the price. A buyer opens the sent trade offer from the
 * same popup. A rented-in row of the purchases list opens the detail with lease actions. order()
 * writes a sold listing and an order straight into api.state, and openDetail opens the page
 * through OrderDetailNavigator and waits for a given text.
 */
package com.netease.buff.order.history.ui

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.listing.router.OrderDetailNavigator
import com.netease.buff.R
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.market.activity.purchases.PurchaseHistory
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.DeliveryRoutes
import server.OrderTradeRoutes
import server.ServerState
import java.math.BigDecimal

/**
 * The actions of an order's detail: the buyer of a P2P order sends its trade offer (asking the
 * seller when only the seller can send it), and opens a purchase's sent offer from the "more" menu;
 * the seller cancels a sale from the "more" menu and the buyer gets the money back; a rented-in row
 * of the history opens the lease with its actions.
 */
@RunWith(RobolectricTestRunner::class)
class OrderDetailActionsTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    /**
     * Read on every use: the first user whose nickname is "Seller". first throws if there is none.
     */
    private val seller: ServerState.User get() = api.state.users.values.first { it.nickname == "Seller" }

    @Test
    fun buyerAsksTheSellerWhenOnlyTheSellerCanSendTheOffer() {
        // The buyer record gets fixed values for steamId and tradeUrl before the page opens.
        val buyer = api.signInApp().also { it.steamId = "76561198000000021"; it.tradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=2" }
        // Delivered by "manual_plus", where, per the test's name, only the seller can send the
        // offer.
        val order = order(buyer.id, seller.id, mode = "manual_plus")
        // A purchase opens in BUY mode, and the page is returned only once the send-offer action
        // is shown.
        val page = openDetail(order, OrderDetailNavigator.Mode.BUY, page(R.string.order_detail_action_send_offer))
        // A purchase is no lease: it has no renewal.
        assertNull(findText(page, page.getString(R.string.order_detail_action_renew)))

        // The !! fails the test if the action is missing.
        findText(page, page.getString(R.string.order_detail_action_send_offer))!!.performClick()
        // Polls until an AlertDialog is the latest dialog. as? yields null for any other dialog.
        val ask = api.awaitMain { idleFor(); ShadowDialog.getLatestDialog() as? AlertDialog }
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The order id must be recorded among the orders whose seller was asked.
        api.awaitMain { idleFor(); order.id.takeIf { it in OrderTradeRoutes.book(api.state).askedSeller } }
    }

    @Test
    fun sellerCancelsTheSaleFromTheMoreMenu() {
        val user = api.signInApp()
        // The Seller user is passed as the buyer and the signed-in user as the seller, so the
        // Seller's wallet should gain the 10.00 price.
        val order = order(seller.id, user.id)
        // A user with no wallet entry counts as zero.
        val before = api.state.wallets[seller.id] ?: BigDecimal.ZERO
        val page = openDetail(order, OrderDetailNavigator.Mode.SELL, page(R.string.order_detail_type_sell))

        page.findViewById<View>(R.id.moreButton).performClick()
        idleFor()
        // The menu is a popup window, found through the application's shadow rather than the page.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        findText(menu, page.getString(R.string.order_detail_menu_cancel))!!.performClick()
        // The first confirm answers the page's own question.
        confirm()
        // The server's preview of the cancel, confirmed too.
        api.awaitMain { idleFor(); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        confirm()

        // The cancel is done once the order's state becomes "failed". before plus 10.00 is the
        // refunded price.
        api.awaitMain { idleFor(); order.takeIf { it.state == "failed" } }
        assertEquals(before + BigDecimal("10.00"), api.state.wallets[seller.id])
    }

    @Test
    fun buyerOpensThePurchasesTradeOfferFromTheMoreMenu() {
        val buyer = api.signInApp().also { it.steamId = "76561198000000021" }
        val order = order(buyer.id, seller.id)
        // Records a sent trade offer for the order, so the "more" menu has one to open.
        DeliveryRoutes.book(api.state).sent[order.id] = api.state.newId("T")
        val page = openDetail(order, OrderDetailNavigator.Mode.BUY, page(R.string.order_detail_type_buy))

        page.findViewById<View>(R.id.moreButton).performClick()
        idleFor()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        findText(menu, page.getString(R.string.order_detail_menu_trade_offer))!!.performClick()

        // Polls until the menu item has started an activity.
        val steam = api.awaitMain { idleFor(); shadowOf(page).nextStartedActivity }
        assertEquals(SteamWebActivity::class.java.name, steam.component?.className)
    }

    @Test
    fun rentedInRowOpensTheLeaseWithItsActions() {
        val user = api.signInApp().also { it.steamId = "76561198000000001" }
        val order = order(user.id, seller.id, state = "success")
        // Attaches a rent record under the order's id.
        api.state.rents[order.id] = ServerState.Rent(order.id, "1.50", 3, "100.00")
        val intent = PurchasesActivity.createIntent(RuntimeEnvironment.getApplication(), mode = PurchaseHistory.Query.Mode.RENT_IN)
        val list = Robolectric.buildActivity(PurchasesActivity::class.java, intent).setup().get()

        // Clicks the first shown row of the rented-in history once it appears.
        api.awaitMain { idleFor(); shownViews(list.window.decorView, GoodsItemFullWidthWithHeaderView::class.java).firstOrNull() }.performClick()
        idleFor()
        val detail = shadowOf(list).nextStartedActivity
        // The row must open the detail in RENT_IN mode, read from the "_arg" extra.
        assertEquals(OrderDetailNavigator.Mode.RENT_IN, (detail.getSerializableExtra("_arg") as OrderDetailNavigator.Args).mode)
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, detail).setup().get()
        // Both lease actions, return and buy-out, must appear.
        api.awaitText(page, page.getString(R.string.order_detail_action_return))
        api.awaitText(page, page.getString(R.string.order_detail_action_buy_out))
    }

    /** A paid order of [buyerId] for the Seller's listing of a csgo goods, delivered by [mode]. */
    private fun order(buyerId: String, sellerId: String, mode: String = "auto", state: String = ServerState.ORDER_PAID): ServerState.Order {
        // Uses the first csgo goods in the server state.
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // The listing is already "sold", with fresh ids for itself and its asset, priced at 10.00
        // like the order.
        val listing = ServerState.SellOrder(api.state.newId("S"), goods.id, sellerId, "10.00", api.state.newId("A"), state = "sold", mode = mode)
        api.state.sellOrders[listing.id] = listing
        // The order is stored under its new id, so the server can serve it by id.
        return ServerState.Order(api.state.newId("O"), listing.id, goods.id, buyerId, sellerId, "10.00", state).also { api.state.orders[it.id] = it }
    }

    /**
     * Resolves a string through the application, so the text is available before any page exists.
     */
    private fun page(resId: Int): String = RuntimeEnvironment.getApplication().getString(resId)

    private fun confirm() {
        // Idles before taking the latest dialog so the dialog has been shown.
        idleFor()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The order detail as the order router opens it for [mode], once it shows [text]. */
    private fun openDetail(order: ServerState.Order, mode: OrderDetailNavigator.Mode, text: String): OrderHistoryDetailActivity {
        val host = hostScreen()
        OrderDetailNavigator.open(host, order.id, "730", mode = mode)
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Waits until the page shows text, so callers get a loaded page.
        api.awaitText(page, text)
        return page
    }
}
