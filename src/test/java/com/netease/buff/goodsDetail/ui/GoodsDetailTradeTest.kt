/*
 * Robolectric tests open an item detail by tapping the first shown row of a goods page's list,
 * then trade from it against ApiServerRule's server. The server's orders, rents, wallets and
 * sell-order states are what each test checks. Buy and rent go through pay, which presses the
 * action and confirms the PayActivity it starts. Bargain stops at the started activity's intent,
 * and a refused rent or the seller's own cancel end in a toast. pageView finds buttons on the
 * pager's first page, and only once they are shown.
 */
package com.netease.buff.goodsDetail.ui

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.BargainRouter
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.syncSwitches
import com.netease.buff.userCenter.pay.PayActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.GoodsRentRoutes
import server.PayRoutes
import server.ServerState
import server.ShelfRoutes
import java.math.BigDecimal

/**
 * The item detail opened from a goods page's lists trades the item: buy pays the sell order from
 * the wallet, rent pays the rent and deposit of the shortest lease (a refused rent shows the
 * server's message), bargain opens the bargain offer for that order, and the seller cancels
 * their own listing.
 */
@RunWith(RobolectricTestRunner::class)
class GoodsDetailTradeTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    /**
     * This getter re-reads server state on each use and takes the first csgo goods in the map's
     * order.
     */
    private val goods get() = api.state.goods.values.first { it.game == "csgo" }

    @Test
    fun buyFromTheItemDetailPaysTheSellOrder() {
        val buyer = BuyNow(api, balance = "500.00")
        // Prices are compared as BigDecimal, so "9.50" sorts before "10.00", which it would not do
        // as text.
        val listing = api.state.onSale(goods.id).sortedBy { BigDecimal(it.price) }.first()

        val detail = openDetail(openGoodsPage(goods.id))
        pay(detail, R.id.buyButton)

        // This waits until the cheapest listing is marked sold.
        buyer.await { listing.state.takeIf { it == PayRoutes.SELL_ORDER_SOLD } }
        // single() also asserts that exactly one order was created.
        val order = api.state.orders.values.single()
        assertEquals(listOf(buyer.buyer.id, listing.id, ServerState.ORDER_PAID), listOf(order.buyerId, order.sellOrderId, order.state))
        // BigDecimal equality also compares scale, so the wallet must hold two decimals. For
        // example, a 12.00 listing leaves 488.00.
        assertEquals(BigDecimal("500.00") - BigDecimal(listing.price), api.state.wallets[buyer.buyer.id])
    }

    @Test
    fun rentFromTheItemDetailPaysTheShortestLease() {
        val lessee = BuyNow(api, balance = "500.00")
        // Renting needs both the user's allow_rent flag for csgo and the synced ALLOW_RENT switch
        // in the app.
        api.state.userMeta[lessee.buyer.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT)
        val listing = api.state.onSale(goods.id).first().also { it.rent = ServerState.RentTerms("1.50", 2, 8, "60.00") }

        val page = openGoodsPage(goods.id)
        // On the rent tab, the detail opened from the list offers rentButton.
        api.showTab(page, page.getString(R.string.market_goods_tab_rent))
        pay(openDetail(page), R.id.rentButton)

        // The single rent record is awaited, since it appears only after payment.
        val lease = lessee.await { api.state.rents.values.singleOrNull() }
        val order = api.state.orders.getValue(lease.orderId)
        assertEquals(listOf(lessee.buyer.id, listing.id, ServerState.ORDER_PAID), listOf(order.buyerId, order.sellOrderId, order.state))
        assertEquals(listOf(2, "1.50", "60.00"), listOf(lease.days, lease.unitPrice, lease.deposit))
        assertEquals(GoodsRentRoutes.SELL_ORDER_RENTED, listing.state)
        // 2 days at 1.50 plus the 60.00 deposit is 63.00, and 500.00 − 63.00 leaves 437.00.
        assertEquals(BigDecimal("437.00"), api.state.wallets[lessee.buyer.id])
    }

    @Test
    fun bargainFromTheItemDetailOpensTheOfferForThatOrder() {
        BuyNow(api)
        // The test relies on the detail opened from the first row being this cheapest listing.
        val listing = api.state.onSale(goods.id).sortedBy { BigDecimal(it.price) }.first().also { it.allowBargain = true }

        val detail = openDetail(openGoodsPage(goods.id))
        button(detail, R.id.bargainButton).performClick()
        idleFor()

        val next = shadowOf(detail).nextStartedActivity
        // The bargain screen is checked by class name text, and its arguments are read from the
        // "_arg" extra.
        assertEquals("com.netease.buff.bargain.ui.BargainCreationActivity", next?.component?.className)
        val args = next.getSerializableExtra("_arg") as BargainRouter.BargainCreationArgs
        assertEquals(listOf(listing.id, goods.name), listOf(args.sellOrder.id, args.goodsName))
    }

    @Test
    fun rentTheServerRefusesShowsItsMessageAndNoPayPage() {
        val lessee = BuyNow(api, balance = "500.00")
        api.state.userMeta[lessee.buyer.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT)
        val listing = api.state.onSale(goods.id).first().also { it.rent = ServerState.RentTerms("1.50", 2, 8, "60.00") }
        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_rent))
        val detail = openDetail(page)
        // Someone else rents it while the detail is open.
        listing.state = GoodsRentRoutes.SELL_ORDER_RENTED

        button(detail, R.id.rentButton).performClick()

        // The wait is for any toast. The next line then checks it is the server's own message.
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast() }
        assertEquals("The item is no longer offered for rent", ShadowToast.getTextOfLatestToast())
        // No pay page was started, and the next line shows nothing was rented or charged.
        assertNull(shadowOf(detail).nextStartedActivity)
        assertEquals(listOf(0, BigDecimal("500.00")), listOf(api.state.rents.size, api.state.wallets[lessee.buyer.id]))
    }

    @Test
    fun sellerCancelsTheirOwnListingFromTheItemDetail() {
        val seller = api.signInApp()
        // The signed-in user owns this listing, so the detail shows cancel in place of buy and
        // bargain.
        val listing = api.state.addSellOrder(goods.id, seller.id, "0.01")

        val detail = openDetail(openGoodsPage(goods.id))
        val cancel = button(detail, R.id.cancelButton)
        val bar = detail.findViewById<RecyclerView>(R.id.pager).getChildAt(0)
        // Both checks use the pager's first page, where the action buttons sit.
        assertEquals(listOf(false, false), listOf(R.id.buyButton, R.id.bargainButton).map { bar.findViewById<View>(it).isShown })
        cancel.performClick()
        idleFor()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        api.awaitMain { idleFor(50); listing.state.takeIf { it == ShelfRoutes.STATE_CANCELED } }
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast() }
        assertEquals(detail.getString(R.string.goods_detail_cancel_order_done), ShadowToast.getTextOfLatestToast())
        // After the cancel the button no longer shows.
        assertFalse(cancel.isShown)
    }

    /** Taps the first row of the shown list of [page] and opens the item detail it starts. */
    private fun openDetail(page: MarketGoodsActivity): GoodsDetailActivity {
        val row = api.awaitMain {
            idleFor(100)
            // Only rows on the shown page count, and waiting goes on until one is there.
            shownViews(page.window.decorView, GoodsItemFullWidthView::class.java).firstOrNull { onShownPage(it) }
        }
        // The tap goes to the icon container, not the whole row.
        row.findViewById<View>(R.id.goodsIconContainer).performClick()
        idleFor()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, intent?.component?.className)
        // The detail is built from the recorded intent, since Robolectric does not launch it.
        return Robolectric.buildActivity(GoodsDetailActivity::class.java, intent).setup().get()
    }

    private fun button(detail: GoodsDetailActivity, id: Int): View = api.pageView(detail, id)

    /** Taps [id] on [detail] and confirms the pay page the flow opens (the wallet is chosen). */
    private fun pay(detail: GoodsDetailActivity, id: Int) {
        button(detail, id).performClick()
        // The pay page's intent is polled, because it starts only after the trade request returns.
        val intent = api.awaitMain { idleFor(50); shadowOf(detail).nextStartedActivity }
        assertEquals(PayActivity::class.java.name, intent.component?.className)
        val payPage = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        // Taps closer than half a second to the last are dropped.
        idleFor(600)
        payPage.binding.confirmButton.performClick()
    }
}

/** The view [id] of [detail]'s first page, once it shows. */
internal fun ApiServerRule.pageView(detail: GoodsDetailActivity, id: Int): View = try {
    // takeIf on isShown keeps waiting while the view exists but is hidden.
    awaitMain {
        idleFor(50)
        detail.findViewById<RecyclerView>(R.id.pager)?.getChildAt(0)?.findViewById<View>(id)?.takeIf { it.isShown }
    }
} catch (e: AssertionError) {
    // On timeout, the error names the missing view's resource and lists the page's shown texts,
    // keeping the original error as its cause.
    throw AssertionError("no ${detail.resources.getResourceEntryName(id)}; the page shows ${shownTexts(detail.window.decorView)}", e)
}
