package com.netease.buff.market.activity.auction

import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addAuction
import server.addBid

/**
 * The user's bids (Entry `auction_bid`) list the auctions the user bid on: those still running on
 * the Bidding tab, with whether the user's bid leads, and those that ended on the Ended tab; the
 * user's own auctions (Entry `auction_sell`) show each one's price and selling status.
 */
@RunWith(RobolectricTestRunner::class)
class AuctionActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun bidderSeesARunningAuctionUnderBiddingAndAnEndedOneUnderEnded() {
        val bidder = api.signInApp()
        val rival = api.state.addUser("Rival", "10000000077")
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        val (ak, awp, glock) = listOf("AK-47", "AWP", "Glock-18").map { name -> api.state.goods.values.first { it.name.startsWith(name) } }
        val running = api.state.addAuction(ak, seller, "20.00", endsInSeconds = 3600)
        val ended = api.state.addAuction(awp, seller, "100.00", endsInSeconds = -60)
        val notMine = api.state.addAuction(glock, seller, "30.00", endsInSeconds = 3600)
        api.state.addBid(running, bidder, "25.00")
        api.state.addBid(ended, bidder, "120.00")
        api.state.addBid(ended, rival, "130.00")
        api.state.addBid(notMine, rival, "35.00")

        val host = hostScreen()
        assertTrue(Entry(type = Entry.Type.AUCTION_BID.value).launch(host))
        val page = Robolectric.buildActivity(AuctionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        assertEquals(listOf(ak.name to "Leading"), rows(page))
        api.showTab(page, page.getString(R.string.auction_history_tab_bid_end))
        assertEquals(listOf(awp.name to "Outbid"), rows(page))
    }

    @Test
    fun sellerSeesOwnAuctionsPricedByHowTheyStand() {
        val seller = api.signInApp()
        val bidder = api.state.addUser("Bidder", "10000000077")
        val (ak, awp, glock) = listOf("AK-47", "AWP", "Glock-18").map { name -> api.state.goods.values.first { it.name.startsWith(name) } }
        api.state.addBid(api.state.addAuction(ak, seller, "20.00", endsInSeconds = 3600), bidder, "25.00")
        api.state.addBid(api.state.addAuction(awp, seller, "100.00", endsInSeconds = -60), bidder, "130.00")
        api.state.addAuction(glock, seller, "40.00", endsInSeconds = -60)
        val othersGoods = api.state.goods.values.first { it.game == "dota2" }
        api.state.addAuction(othersGoods, api.state.users.values.first { it.nickname == "Seller" }, "50.00", endsInSeconds = 3600)

        val host = hostScreen()
        assertTrue(Entry(type = Entry.Type.AUCTION_SELL.value).launch(host))
        val page = Robolectric.buildActivity(AuctionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // A running auction with bids and a sold one show the highest bid; one that ended unsold its starting price.
        val prices = api.awaitMain { priceLines(page).takeIf { it.size >= 3 } }
        assertEquals(setOf(ak.name, awp.name, glock.name), prices.keys)
        assertEquals(listOf("25", "On auction"), prices.getValue(ak.name))
        assertEquals(listOf("130", "Sold"), prices.getValue(awp.name))
        assertEquals(listOf("40", "Unsold"), prices.getValue(glock.name))
    }

    /** The name and first state line of each row on the shown tab, once there are some. */
    private fun rows(page: AuctionActivity): List<Pair<String, String>> = api.awaitMain {
        idleFor(100)
        shownRows(page).map { it.binding.goodsName.text.toString() to it.stateView.text.toString().lines().first() }
            .takeIf { it.isNotEmpty() }
    }

    /** By row name: the whole units of the price shown and the selling status after the state icon. */
    private fun priceLines(page: AuctionActivity): Map<String, List<String>> {
        idleFor(100)
        return shownRows(page).associate { row ->
            val line = row.binding.goodsPrice.text.toString()
            row.binding.goodsName.text.toString() to
                listOf(Regex("""\d+""").find(line.substringBefore("  "))?.value.orEmpty(), line.substringAfter("X "))
        }
    }

    private fun shownRows(page: AuctionActivity) =
        shownViews(page.window.decorView, GoodsItemFullWidthView::class.java).filter { onShownPage(it) }
}
