package com.netease.buff.fast_auction.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.ListingCreationRouter
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.fast_auction.ui.view.AuctionListingItemView
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startFromInventory
import com.netease.buff.userCenter.pay.PayActivity
import com.netease.buff.widget.view.ListingPriceEditText
import kotlinx.coroutines.launch
import order.OrderMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sell.ListingSource
import server.AuctionState
import server.auctionZone
import server.ServerState
import java.math.BigDecimal

/**
 * Listing inventory items for auction (from the inventory's Auction button): each row of the auction
 * page is put on as an auction at its prices and closing time, its deposit (the fee rate on the buyout
 * price) paid from the balance on its own pay page, and the page closes once no row is left; a starting
 * price above the range its field shows and a buyout out of range are refused on the page; an item with
 * no price is refused, after the auction guide the first time.
 */
@RunWith(RobolectricTestRunner::class)
class AuctionListingTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun eachRowIsPutUpForAuctionAndItsDepositPaidFromTheBalance() {
        val seller = seller()
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        val assets = listOf(own(seller, ak), own(seller, awp))

        // Listed from the inventory's Auction button, for the Steam account the inventory shows.
        val intent = api.startFromInventory(listOf(ak.name, awp.name), R.id.auctionButton)
        assertEquals(AuctionListingActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(AuctionListingActivity::class.java, intent).setup().get()
        val rows = api.awaitMain { idleFor(100); shownViews(page.window.decorView, AuctionListingItemView::class.java).takeIf { it.size == 2 } }
        val row = rows.first { ak.name in shownTexts(it) }
        fillIn(page, row, "10", "60")
        fillIn(page, rows.first { awp.name in shownTexts(it) }, "20", "100")
        // The deposit is the fee rate (2.5%) on the buyout price.
        assertEquals(BigDecimal("1.50"), row.findViewById<TextView>(R.id.depositPrice).text.toString().filter { it.isDigit() || it == '.' }.toBigDecimal().setScale(2))
        page.findViewById<View>(R.id.submit).performClick()
        // Each row's deposit has its own pay page.
        pay(page)
        pay(page)

        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        val auctions = api.state.auctionZone.auctions.values.sortedBy { it.order.price }
        assertEquals(listOf(listOf(seller.id, assets[0].assetId, "10.00", "60.00", "1.50"), listOf(seller.id, assets[1].assetId, "20.00", "100.00", "2.50")),
            auctions.map { listOf(it.order.sellerId, it.order.assetId, it.order.price, it.buyoutPrice, it.sellerDeposit) })
        assertEquals(BigDecimal("96.00"), api.state.wallets[seller.id])
    }

    @Test
    fun twoItemsOfOneGoodsAfterAnotherGoodsAreEachPutUpForAuction() {
        val seller = seller()
        val (first, second) = api.state.goods.values.filter { it.game == "csgo" }.take(2).sortedBy { it.id }
        // Rows go in goods order; once the first is listed, both items of the second remain.
        val assets = listOf(own(seller, first), own(seller, second), own(seller, second))
        val page = openAuctionListing(*assets.toTypedArray())
        // The rows outgrow the screen; the list is scrolled on to each.
        val list = api.awaitMain { idleFor(100); shownViews(page.window.decorView, RecyclerView::class.java).firstOrNull { it.adapter?.itemCount == 3 } }
        repeat(3) { position ->
            list.scrollToPosition(position)
            fillIn(page, api.awaitMain { idleFor(100); list.findViewHolderForAdapterPosition(position)?.itemView as? AuctionListingItemView }, "10", "60")
        }
        page.findViewById<View>(R.id.submit).performClick()
        repeat(3) { pay(page) }

        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals(assets.map { it.assetId }.toSet(), api.state.auctionZone.auctions.values.map { it.order.assetId }.toSet())
    }

    @Test
    fun aBuyoutAboveTheLowestPriceOnSaleIsRefusedOnThePage() {
        val seller = seller()
        val asset = own(seller, api.state.goods.values.first { it.game == "csgo" })
        val lowest = api.state.onSale(asset.goodsId).minOf { BigDecimal(it.price) }

        val page = openAuctionListing(asset)
        fillIn(page, firstRow(page), "10", (lowest + BigDecimal.ONE).toPlainString())
        page.findViewById<View>(R.id.submit).performClick()
        idleFor(500)

        assertEquals(page.getString(R.string.auction_buyout_price_error, "10.0", lowest.toDouble().toString()), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<AuctionState.Auction>(), api.state.auctionZone.auctions.values.toList())
        assertEquals(BigDecimal("100.00"), api.state.wallets[seller.id])
    }

    @Test
    fun aStartingPriceAboveTheShownRangeIsRefused() {
        val asset = own(seller(), api.state.goods.values.first { it.game == "csgo" })
        val page = openAuctionListing(asset)
        val row = firstRow(page)
        // The range the empty field shows in its hint, as "from - to".
        val (low, high) = Regex("""\d+(\.\d+)?""").findAll(row.findViewById<ListingPriceEditText>(R.id.startingPrice).hintString).map { it.value.toBigDecimal() }.toList()

        fillIn(page, row, (high + BigDecimal.ONE).toPlainString(), high.toPlainString())
        page.findViewById<View>(R.id.submit).performClick()
        idleFor(500)
        assertEquals(page.getString(R.string.auction_starting_price_error, low.toDouble().toString(), high.toDouble().toString()), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)

        // The top of the range goes on to the deposit's pay page.
        row.findViewById<EditText>(R.id.startingPrice).setText(high.toPlainString())
        page.findViewById<View>(R.id.submit).performClick()
        pay(page)
        api.awaitMain { idleFor(100); api.state.auctionZone.auctions.values.singleOrNull() }
    }

    @Test
    fun anUnpricedItemIsRefusedAfterTheGuideOnce() {
        val seller = seller()
        // Nothing of it is on sale and it has no Steam price.
        val asset = own(seller, api.state.addGoods("csgo", "Sticker | Unpriced"))
        val host = hostScreen()

        assertEquals("", startAuctionListing(host, asset))
        val guide = ShadowDialog.getLatestDialog() as AlertDialog
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)

        assertEquals(host.getString(R.string.fast_auction_unavailable), startAuctionListing(host, asset))
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals(emptyList<AuctionState.Auction>(), api.state.auctionZone.auctions.values.toList())
    }

    private fun firstRow(page: AuctionListingActivity): AuctionListingItemView =
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, AuctionListingItemView::class.java).firstOrNull() }

    /** Types the [starting] and [buyout] prices into [row] and picks its closing time. */
    private fun fillIn(page: AuctionListingActivity, row: AuctionListingItemView, starting: String, buyout: String) {
        row.findViewById<EditText>(R.id.startingPrice).setText(starting)
        row.findViewById<EditText>(R.id.buyOutPrice).setText(buyout)
        pickFirstClosingTime(page, row)
    }

    /** Pays the deposit on the pay page that [page] opens next, with the balance. */
    private fun pay(page: AuctionListingActivity) {
        val payIntent = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        assertEquals(PayActivity::class.java.name, payIntent.component?.className)
        val pay = Robolectric.buildActivity(PayActivity::class.java, payIntent).setup().get()
        idleFor(600)
        pay.binding.confirmButton.performClick()
    }

    /** A signed-in user with a bound Steam account and 100.00 in the wallet. */
    private fun seller(): ServerState.User = api.signInApp().also {
        it.steamId = STEAM_ID
        api.state.wallets[it.id] = BigDecimal("100.00")
    }

    private fun own(user: ServerState.User, goods: ServerState.Goods): ServerState.SteamAsset =
        ServerState.SteamAsset(api.state.newId("A"), user.id, goods.id).also { api.state.steamInventory[it.assetId] = it }

    /**
     * Starts the auction listing of [assets] as the inventory selection bar's auction button does
     * ([ListingCreationRouter.launchCreateListing] with [ListingCreationRouter.ListingType.LISTING_FAST_AUCTION])
     * and returns the failure it reported, or null once it went on.
     */
    private fun startAuctionListing(host: BuffActivity, vararg assets: ServerState.SteamAsset): String? {
        val infos = assets.map { asset ->
            val goods = api.state.goods.getValue(asset.goodsId)
            ListingPreviewRequestAssetInfo(game = goods.game, goodsId = goods.id, contextId = "2", assetId = asset.assetId,
                classId = goods.id, instanceId = "0", marketHashName = goods.marketHashName)
        }
        var outcome: Pair<String?, Unit>? = null
        host.launch {
            ListingCreationRouter.launchCreateListing(host, null, "csgo", OrderMode.AUTO, infos, { outcome = it to Unit },
                { outcome = null to Unit }, ListingSource.INVENTORY, false, ListingCreationRouter.ListingType.LISTING_FAST_AUCTION, STEAM_ID)
        }
        return api.awaitMain { idleFor(100); outcome }.first
    }

    /** Opens the auction listing page that [startAuctionListing] starts for [assets]. */
    private fun openAuctionListing(vararg assets: ServerState.SteamAsset): AuctionListingActivity {
        val host = hostScreen()
        assertNull(startAuctionListing(host, *assets))
        val intent: Intent = api.awaitMain { idleFor(100); shadowOf(host).nextStartedActivity }
        assertEquals(AuctionListingActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(AuctionListingActivity::class.java, intent).setup().get()
    }

    /** Taps the closing time of [row] and confirms the picker's first time (an hour on). */
    private fun pickFirstClosingTime(page: AuctionListingActivity, row: AuctionListingItemView) {
        // Taps closer than half a second to the last are dropped; the clock starts near zero.
        idleFor(600)
        row.findViewById<View>(R.id.closingTime).performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        assertEquals(ClosingTimePickerActivity::class.java.name, intent.component?.className)
        val picker = Robolectric.buildActivity(ClosingTimePickerActivity::class.java, intent).setup().get()
        picker.findViewById<View>(R.id.confirm).performClick()
        idleFor(100)
    }

    private companion object {
        const val STEAM_ID = "76561198000000042"
    }
}
