package com.netease.buff.market_goods.ui.goodsSelling

import android.app.Activity
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.market.view.goodsList.GoodsSellingCardView
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openGoodsFromMarket
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.syncSwitches
import com.netease.buff.testing.tapClickable
import org.junit.Assert.assertNull
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.theme.ThemeButton
import com.netease.buff.userCenter.pay.PayActivity
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.view.View
import android.widget.TextView
import com.netease.buff.testing.clickable
import com.netease.buff.testing.isShownWithSize
import server.PayRoutes
import server.ServerState
import server.addSteamAsset
import com.netease.buff.testing.openFilterPage
import com.netease.buff.testing.awaitText
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownTexts
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/**
 * The goods page opens on its on-sale tab, which lists the goods' sell orders from the server; a row's Buy buys it through the pay page.
 * Goods whose sell orders may show as cards offer a user allowed card mode a switch to cards (their Buy a finger high); a user not allowed it gets no switch.
 * Goods whose items on sale carry patches or name tags offer those filters, which narrow the list.
 */
@RunWith(RobolectricTestRunner::class)
class MarketSingleGoodsSellingTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun onSaleTabListsTheSellOrders() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val cheapest = api.state.onSale(goods.id).minOf { BigDecimal(it.price) }.stripTrailingZeros().toPlainString()
        val host = hostScreen()
        MarketGoodsRouter.launchActivity(host, goods.id, gameId = null, initGoodsInfo = null)
        val page = Robolectric.buildActivity(MarketGoodsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        try {
            api.awaitMain { idleFor(100); shownTexts(page.window.decorView).firstOrNull { cheapest in it } }
        } catch (e: AssertionError) {
            throw AssertionError("no price $cheapest among ${shownTexts(page.window.decorView)}", e)
        }
    }

    @Test
    fun aRowsBuyButtonBuysItsSellOrder() {
        val buyNow = BuyNow(api)
        val listing = buyNow.listing()
        val page = openGoodsPage(listing.goodsId)
        val price = BigDecimal(listing.price).stripTrailingZeros().toPlainString()
        val row = api.awaitMain { idleFor(100); shownViews(page.window.decorView, GoodsItemFullWidthView::class.java).firstOrNull { v -> shownTexts(v).any { price in it } } }
        // On the 320x470dp screen the goods' name, and the row's price and seller, show with a size, and so does its Buy.
        fun readable(view: View) = shownViews(view, TextView::class.java).filter { it.isShownWithSize() }.map { it.text.toString() }
        assertTrue(api.state.goods.getValue(listing.goodsId).name in readable(page.window.decorView))
        assertTrue("${readable(row)}", api.state.users.getValue(listing.sellerId).nickname in readable(row) && readable(row).any { price in it })
        val buy = shownViews(row, ThemeButton::class.java).single { it.text.toString() == page.getString(R.string.buy) && it.isShownWithSize() }

        idleFor(600)
        clickable(buy).performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        val pay = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        idleFor(600)
        pay.binding.confirmButton.performClick()

        api.awaitMain { idleFor(100); listing.takeIf { it.state == PayRoutes.SELL_ORDER_SOLD } }
        assertEquals(buyNow.buyer.id, api.state.orders.values.single { it.sellOrderId == listing.id }.buyerId)
    }

    @Test
    fun onSaleTabOffersCardModeToAUserAllowedIt() {
        val page = openCardModeGoods(allowed = true)
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, GoodsItemFullWidthView::class.java).firstOrNull { onShownPage(it) } }
        idleFor(600)
        tapClickable(api.awaitMain { modeSwitch(page) })
        val card = api.awaitMain { idleFor(100); shownViews(page.window.decorView, GoodsSellingCardView::class.java).firstOrNull { it.isShownWithSize() && onShownPage(it) } }
        assertTrue(card.actionButton.isShownWithSize())
        // A finger high.
        assertTrue(card.actionButton.height >= 48 * card.resources.displayMetrics.density)
    }

    @Test
    fun onSaleTabOffersNoCardModeToAUserNotAllowedIt() {
        val page = openCardModeGoods(allowed = false)
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, GoodsItemFullWidthView::class.java).firstOrNull { onShownPage(it) } }
        assertNull(modeSwitch(page))
    }

    @Test
    fun aPatchPickedInTheOnSaleFiltersNarrowsTheList() {
        val goods = api.state.addGoods("csgo", "Sir Bloody Darryl | The Professionals")
        listItem(goods, "123.45").patches += "301"
        listItem(goods, "67.89")
        val page = api.openGoodsFromMarket(goods.name)

        val filters = api.openFilterPage(page, api.awaitMain { idleFor(100); sideFilter(page)?.takeIf { shownPrices(page).size == 2 } })
        tapClickable(api.awaitText(filters, "Patches"))
        tapClickable(api.awaitText(filters, "Patch 1"))
        filters.findViewById<View>(R.id.searchFilterCommit).performClick()

        api.awaitMain { idleFor(100); shownPrices(page).takeIf { it == listOf("123.45") } }
    }

    @Test
    fun aNameTagPickedInTheOnSaleFiltersNarrowsTheList() {
        val goods = api.state.addGoods("csgo", "M4A4 | Howl (Field-Tested)")
        listItem(goods, "123.45").nameTag = "Wolf"
        listItem(goods, "67.89")
        val page = api.openGoodsFromMarket(goods.name)

        val filters = api.openFilterPage(page, api.awaitMain { idleFor(100); sideFilter(page)?.takeIf { shownPrices(page).size == 2 } })
        tapClickable(api.awaitText(filters, page.getString(R.string.name_tag_filter_header)))
        tapClickable(api.awaitText(filters, page.getString(R.string.name_tag_yes)))
        filters.findViewById<View>(R.id.searchFilterCommit).performClick()

        api.awaitMain { idleFor(100); shownPrices(page).takeIf { it == listOf("123.45") } }
    }

    /** Lists an item of [goods] at [price], out of a seller's Steam inventory, and gives the item. */
    private fun listItem(goods: ServerState.Goods, price: String): ServerState.SteamAsset {
        val item = api.state.addSteamAsset(api.state.addUser("Sam Sells", "10000000071"), goods)
        ServerState.SellOrder(api.state.newId("S"), goods.id, item.ownerId, price, item.assetId).also { api.state.sellOrders[it.id] = it }
        return item
    }

    /** Which of the two listed prices the shown tab's rows show. */
    private fun shownPrices(page: Activity): List<String> =
        listOf("123.45", "67.89").filter { price -> shownViews(page.window.decorView, GoodsItemFullWidthView::class.java).any { onShownPage(it) && shownTexts(it).any { price in it } } }

    /** The side filter button of the shown tab's filter bar, if it shows. */
    private fun sideFilter(page: Activity): TextView? =
        shownViews(page.window.decorView, TextView::class.java).firstOrNull { it.id == R.id.filterBarSideFilter && it.isShownWithSize() && onShownPage(it) }

    /** Signs in a user whose card mode switch is [allowed], and opens goods on sale whose sell orders may show as cards. */
    private fun openCardModeGoods(allowed: Boolean): MarketGoodsActivity {
        val goods = api.state.addGoods("csgo", "MP9 | Starlight Protector").apply { cardMode = true }
        api.state.addSellOrder(goods.id, api.state.addUser("Cara Sells", "10000000058").id, "12.30")
        val user = api.signInApp()
        api.state.userMeta[user.id] = mutableMapOf("allow_card_style_switch" to allowed)
        api.syncSwitches(SwitchSettings.Key.SELLING_LIST_CARD_STYLE_SWITCH_ENABLE)
        return api.openGoodsFromMarket(goods.name)
    }

    /** The display mode switch of the shown tab's filter bar, if it shows. */
    private fun modeSwitch(page: Activity): TextView? =
        shownViews(page.window.decorView, TextView::class.java).firstOrNull { it.id == R.id.filterBarRightIcon && it.isShownWithSize() && onShownPage(it) }
}
