package com.netease.buff.market.activity.market.batchBuy

import android.view.View
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.acceptPromptsUntilStarted
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.idleFor
import com.netease.buff.userCenter.pay.PayActivity
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowToast
import server.PayRoutes
import java.math.BigDecimal
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.openGoodsFromMarket
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Batch buy, opened from the header of a bidding goods' page, loads the goods from the server and shows it at their lowest price; a batch of two listings is paid through the pay page. */
@RunWith(RobolectricTestRunner::class)
class BatchBuyActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun theGoodsPageOfBiddingGoodsOpensTheBatchBuyAtTheLowestPrice() {
        api.signInApp()
        val goods = api.state.goods.values.first { it.bidding }
        val page = openGoodsPage(goods.id)
        idleFor(1000)
        api.awaitText(page, "\u3000${page.getString(R.string.batch_buy_entrance)}\u3000").performClick()
        val screen = Robolectric.buildActivity(BatchBuyActivity::class.java, api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }).setup().get()
        api.awaitText(screen, goods.name)
        assertEquals(api.state.onSale(goods.id).minOf { BigDecimal(it.price) }.toPlainString(), screen.binding.buyPriceEdit.text.toString())
    }

    @Test
    fun theBatchStopsAtTheLaunchConfigsMostListings() {
        api.state.launchConfig.batchBuyMaxCount = 3
        api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }.apply { bidding = true }
        val lowest = api.state.onSale(goods.id).minOf { BigDecimal(it.price) }.toPlainString()
        repeat(3) { api.state.addSellOrder(goods.id, api.state.users.values.first().id, lowest) }
        val page = api.openGoodsFromMarket(goods.name)
        idleFor(1000)
        api.awaitText(page, "\u3000${page.getString(R.string.batch_buy_entrance)}\u3000").performClick()
        val screen = Robolectric.buildActivity(BatchBuyActivity::class.java, api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }).setup().get()
        api.awaitText(screen, goods.name)
        // Four listings sell at the lowest price; the listings matched stop at three, and so does the count a user may type.
        screen.binding.buyPriceEdit.requestFocus()
        screen.binding.buyPriceEdit.clearFocus()
        api.awaitText(screen, screen.getString(R.string.batch_buy_count, 3))
        screen.binding.buyCountEdit.setText("4")
        assertEquals("", screen.binding.buyCountEdit.text.toString())
        screen.binding.buyCountEdit.setText("3")
        assertEquals("3", screen.binding.buyCountEdit.text.toString())
    }

    @Test
    fun aBatchOfTwoListingsIsPaidOnThePayPageAndBothAreBought() {
        val buyer = BuyNow(api, "500.00").buyer
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val listings = api.state.onSale(goods.id)
        val total = listings.sumOf { BigDecimal(it.price) }
        val host = hostScreen()
        BatchBuyActivity.start(host, goods.id)
        val screen = Robolectric.buildActivity(BatchBuyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitText(screen, goods.name)
        // The price typed, the field left (which queries the listings up to it), then, once they are counted, the count.
        screen.binding.buyPriceEdit.requestFocus()
        screen.binding.buyPriceEdit.setText(listings.maxOf { BigDecimal(it.price) }.toPlainString())
        screen.binding.buyPriceEdit.clearFocus()
        api.awaitText(screen, screen.getString(R.string.batch_buy_count, listings.size))
        screen.binding.buyCountEdit.setText("2")

        // The buy waits for the listings at that price; then the batch shows on its detail page.
        val detailIntent = try {
            api.awaitMain {
                idleFor(600)
                screen.binding.bottomBar.buyButton.performClick()
                shadowOf(screen).nextStartedActivity
            }
        } catch (e: AssertionError) {
            throw AssertionError("no batch: ${screen.binding.marketItemCounter.text} / ${ShadowToast.getTextOfLatestToast()} / ${screen.sellOrders?.size} at ${screen.price}", e)
        }
        val detail = Robolectric.buildActivity(BatchBuyDetailActivity::class.java, detailIntent).setup().get()
        idleFor(600)
        detail.findViewById<View>(R.id.submit).performClick()
        // The preview's warning and its confirmation of the total, then the pay page.
        val pay = Robolectric.buildActivity(PayActivity::class.java, api.acceptPromptsUntilStarted(detail)).setup().get()
        idleFor(600)
        pay.binding.confirmButton.performClick()

        api.awaitMain { idleFor(100); listings.takeIf { all -> all.all { it.state == PayRoutes.SELL_ORDER_SOLD } } }
        assertEquals(listings.map { it.id }.toSet(), api.state.orders.values.filter { it.buyerId == buyer.id }.map { it.sellOrderId }.toSet())
        assertEquals(BigDecimal("500.00") - total, api.state.wallets[buyer.id])
    }
}
