package com.netease.buff.goodsDetail.ui

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.auction.BidStatus
import app.like.formatDefaultCurrency
import app.market.request.BidDetailRequest
import app.userinfo.config.UserConfig
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.network.OkResult
import com.netease.buff.entry.MainActivity
import com.netease.buff.fast_auction.ui.bid.detail.view.BidDetailItemView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.syncSwitches
import com.netease.buff.userCenter.pay.PayActivity
import com.netease.buff.widget.view.TabItemView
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
import server.AuctionBidState
import server.AuctionState
import server.PayRoutes
import server.ServerState
import server.addAuction
import server.addBid
import server.auctionBidding
import server.auctionBids
import java.math.BigDecimal

/**
 * The item page of another user's auction, opened from the auction zone, bids on it (the deposit
 * paid through the pay page first), lists the user's own bids, and buys it out through the pay page.
 */
@RunWith(RobolectricTestRunner::class)
class AuctionBidTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    private val goods get() = api.state.goods.values.first { it.name == "AWP | Asiimov (Battle-Scarred)" }

    @Test
    fun firstBidPaysTheDepositThroughThePayPageThenBids() {
        val buyer = bidder()
        val auction = auction()
        val detail = openAuctionPage()

        // The first bid asks to confirm the auction rules, whose confirm unlocks after ten seconds.
        tap(detail, R.id.bidButton)
        val rules = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        idleFor(10_500)
        rules.findViewById<View>(R.id.confirm).performClick()
        idleFor(600)
        tap(detail, R.id.bidButton)
        confirmBidDialog()
        payOnPayPage(detail, amount = 10.0)

        api.awaitMain { idleFor(50); auction.maxBid }
        val standing = api.execute(BidDetailRequest("csgo", auction.order.id))
        assertEquals(BidStatus.CREATED_LEADING, (standing as OkResult).data.data.state)
        assertEquals(listOf("100.00"), api.state.auctionBids.bids.filter { it.userId == buyer.buyer.id }.map { it.price })
        assertEquals(BigDecimal("490.00"), api.state.wallets[buyer.buyer.id])
    }

    @Test
    fun aLaterBidAsksToConfirmTheChangeAndTheStepperKeepsToTheSteps() {
        val buyer = bidder()
        val auction = auction()
        api.state.auctionBidding.deposits["${auction.order.id}/${buyer.buyer.id}"] = AuctionBidState.Deposit("10.00", ServerState.now())
        UserConfig.setShouldConfirmAuctionRule(false)
        val detail = openAuctionPage()

        tap(detail, R.id.bidButton)
        // The page shows the auction again with the bid: the next bid is one step above it.
        api.awaitMain { idleFor(50); bidPrice(detail).takeIf { it == 102.0.formatDefaultCurrency() } }
        tap(detail, R.id.bidPriceAdd)
        tap(detail, R.id.bidPriceSubtraction)
        tap(detail, R.id.bidPriceAdd)
        assertEquals(104.0.formatDefaultCurrency(), bidPrice(detail))
        tap(detail, R.id.bidButton)
        val change = confirmBidDialog()

        assertTrue(shownTexts(change.window!!.decorView).any { it.contains("100") })
        api.awaitMain { idleFor(50); auction.maxBid?.takeIf { it == "104.00" } }
        assertEquals(listOf("100.00", "104.00"), api.state.auctionBids.bids.filter { it.userId == buyer.buyer.id }.map { it.price })
    }

    @Test
    fun myBidsSheetListsTheUsersDepositAndBids() {
        val buyer = bidder()
        val auction = auction()
        val rival = api.state.addUser("Rival", "10000000077")
        api.state.auctionBidding.deposits["${auction.order.id}/${buyer.buyer.id}"] = AuctionBidState.Deposit("10.00", ServerState.now() - 300)
        api.state.addBid(auction, buyer.buyer, "100.00", ServerState.now() - 200)
        api.state.addBid(auction, rival, "102.00", ServerState.now() - 100)
        api.state.addBid(auction, buyer.buyer, "106.00", ServerState.now() - 50)
        val detail = openAuctionPage()

        tap(detail, R.id.myBidsButton)

        val prices = api.awaitMain {
            idleFor(100)
            shownViews(detail.window.decorView, TextView::class.java).filter { it.id == R.id.priceText }.map { it.text.toString() }.takeIf { it.size == 3 }
        }
        assertEquals(listOf("10.00", "100.00", "106.00").map { it.formatDefaultCurrency() }, prices)
    }

    @Test
    fun myBidsSheetFlagsTheOutbidBidAsOut() {
        val buyer = bidder()
        val auction = auction()
        val rival = api.state.addUser("Rival", "10000000077")
        api.state.auctionBidding.deposits["${auction.order.id}/${buyer.buyer.id}"] = AuctionBidState.Deposit("10.00", ServerState.now() - 300)
        api.state.addBid(auction, buyer.buyer, "100.00", ServerState.now() - 200)
        api.state.addBid(auction, rival, "102.00", ServerState.now() - 100)
        api.state.addBid(auction, buyer.buyer, "106.00", ServerState.now() - 50)
        val detail = openAuctionPage()

        tap(detail, R.id.myBidsButton)

        val rows = api.awaitMain {
            idleFor(100)
            shownViews(detail.window.decorView, BidDetailItemView::class.java).takeIf { it.size == 3 }
        }
        // Whether each bid shows the "out" flag, by its price: the bid the rival beat does, the leading one does not.
        val outFlags = rows.associate { row ->
            row.findViewById<TextView>(R.id.priceText).text.toString() to (row.findViewById<View>(R.id.bidOutFlag).visibility == View.VISIBLE)
        }
        assertEquals(listOf(true, false), listOf("100.00", "106.00").map { outFlags[it.formatDefaultCurrency()] })
    }

    @Test
    fun buyOutPaysTheBuyoutPriceThroughThePayPage() {
        val buyer = bidder()
        val auction = auction().also { it.buyoutPrice = "150.00" }
        val detail = openAuctionPage()

        tap(detail, R.id.buyoutButton)
        val confirm = api.awaitMain { idleFor(100); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        shownViews(confirm.window!!.decorView, CheckBox::class.java).single().performClick()
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(600)
        payOnPayPage(detail)

        // The server marks the listing sold before it files the order: wait for both.
        val order = api.awaitMain { idleFor(50); api.state.orders.values.singleOrNull()?.takeIf { auction.order.state == PayRoutes.SELL_ORDER_SOLD } }
        assertEquals(listOf(buyer.buyer.id, auction.order.id, "150.00"), listOf(order.buyerId, order.sellOrderId, order.price))
        assertEquals(BigDecimal("350.00"), api.state.wallets[buyer.buyer.id])
    }

    /** A signed-in buyer with a Steam account and 500.00, whom the server allows auctions in CS. */
    private fun bidder(): BuyNow {
        val buyer = BuyNow(api, balance = "500.00")
        api.state.userMeta[buyer.buyer.id] = mutableMapOf("allow_auction" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_AUCTION)
        return buyer
    }

    /** An auction of the seeded seller from 100.00 in steps of 2.00, with a deposit of 10.00. */
    private fun auction(): AuctionState.Auction {
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        return api.state.addAuction(goods, seller, "100.00", endsInSeconds = 7200).also {
            it.bidStep = "2.00"
            it.deposit = "10.00"
        }
    }

    /** Opens the market's auction zone and taps the auction's card; the item page it starts. */
    private fun openAuctionPage(): GoodsDetailActivity {
        val main: MainActivity = api.startMainFromLauncher()
        api.awaitMain { idleFor(100); shownViews(main.window.decorView, TabItemView::class.java).firstOrNull { it.textView.text.toString() == main.getString(R.string.urgent_sale) } }
            .performClick()
        settlePagers(main.window.decorView)
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).firstOrNull { it.nameText == goods.name } }.performClick()
        val intent = api.awaitMain {
            idleFor(50)
            generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == GoodsDetailActivity::class.java.name }
        }
        return Robolectric.buildActivity(GoodsDetailActivity::class.java, intent).setup().get()
    }

    private fun view(detail: GoodsDetailActivity, id: Int): View = api.pageView(detail, id)

    /** Taps [id] on the item page; taps closer than half a second to the last are dropped. */
    private fun tap(detail: GoodsDetailActivity, id: Int) {
        view(detail, id).performClick()
        idleFor(600)
    }

    private fun bidPrice(detail: GoodsDetailActivity) = (view(detail, R.id.bidPrice) as TextView).text.toString()

    /** Confirms the bid dialog (the deposit, or the changed bid) once it shows, and returns it. */
    private fun confirmBidDialog(): Dialog {
        val dialog = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.secondLine) != null } }
        // Its texts are words, not resource names.
        val texts = shownTexts(dialog.window!!.decorView)
        assertTrue(texts.toString(), texts.none { it.startsWith("S auction") || it.contains("Cn currency") })
        dialog.findViewById<View>(R.id.confirm).performClick()
        idleFor(600)
        return dialog
    }

    /** Confirms the pay page the flow opens from [detail] (the wallet is chosen), which shows [amount] when given. */
    private fun payOnPayPage(detail: GoodsDetailActivity, amount: Double? = null) {
        val intent = try {
            api.awaitMain {
                idleFor(50)
                generateSequence { shadowOf(detail).nextStartedActivity }.firstOrNull { it.component?.className == PayActivity::class.java.name }
            }
        } catch (e: AssertionError) {
            throw AssertionError("no pay page; toast ${ShadowToast.getTextOfLatestToast()}, dialog ${ShadowDialog.getLatestDialog()?.window?.decorView?.let { shownTexts(it) }}", e)
        }
        val payPage = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        idleFor(600)
        // The amount shown is the one paid (the deposit of a bid).
        if (amount != null) assertEquals(amount, payPage.binding.priceView.text.toString().substringAfter('\u202F').toDouble(), 0.0)
        payPage.binding.confirmButton.performClick()
    }
}
