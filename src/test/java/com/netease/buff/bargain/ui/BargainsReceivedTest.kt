package com.netease.buff.bargain.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.bargain.ui.detail.GoodsBargainsActivity
import com.netease.buff.entry.MainActivity
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.goodsDetail.ui.pageView
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.listing.creation.ui.BargainPriceDialog
import com.netease.buff.listing.creation.ui.SellingActivity
import com.netease.buff.market.filters.ui.time.TimePickerActivity
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.applyBulkAction
import com.netease.buff.testing.clickable
import com.netease.buff.testing.failOnMainThreadThrows
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openFilterPage
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Audit18Routes
import server.DeliveryRoutes
import server.ServerState
import server.inventory
import server.sendNotice
import java.math.BigDecimal
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The store tab's bargains page lists the seller's listings with pending bargains; a row opens its bargains (headed by the
 * goods, price and remark), where accepting one sells the item for To deliver and the button worded Reject rejects it; repricing
 * the listing there on the selling panel saves the reserve set on the panel. Its history lists the bargains dealt with, each
 * with its buyer, and opens the item's detail, which offers to sell it. Its list and polls, answered after the seller went on
 * to On sale and its view is gone, leave the main thread running, and Offers shows the offer again when back; back from
 * On sale, it rejects a selected offer by touch. An offer its buyer cancelled shows on History without a reload once the
 * next counts tell of a change.
 */
@RunWith(RobolectricTestRunner::class)
class BargainsReceivedTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun bargainOpenedFromTheReceivedListIsAcceptedAndDeliveredFromToDeliver() {
        val state = api.state
        val seller = api.signInApp()
        val buyer = state.addUser("Buyer", "10000000002")
        // The buyer's offer of 18 took it from their balance of 100.
        state.wallets[buyer.id] = BigDecimal("82.00")
        val goods = state.goods.values.first { it.game == "csgo" }
        val bargain = listWithABargain(goods, seller, buyer).second

        val main = openBargainsPage()
        val screen = openBargainsOf(goods.name, main)
        val accept = screen.findViewById<View>(R.id.acceptButton)
        api.awaitMain { idleFor(100); accept.takeIf { it.isShown && it.isEnabled } }
        idleFor(600)
        accept.performClick()
        idleFor(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.awaitMain { idleFor(200); screen.isFinishing.takeIf { it } }

        // Store > To deliver lists the sold item: the seller ticks it, delivers it and confirms.
        api.showTab(main, main.getString(R.string.store_title_deliver))
        val name = api.awaitMain { idleFor(100); shownViews(main.window.decorView, TextView::class.java).firstOrNull { it.text.toString() == goods.name && onShownPage(it) } }
        idleFor(600)
        clickable(name).performClick()
        val deliver = api.awaitMain { idleFor(100); main.findViewById<View>(R.id.deliverButton)?.takeIf { it.isShown && onShownPage(it) } }
        idleFor(600)
        deliver.performClick()
        val order = state.orders.values.single { it.buyerId == buyer.id && it.sellerId == seller.id && it.price == "18.00" }
        api.awaitMain {
            idleFor(100)
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            DeliveryRoutes.book(state).sent[order.id]
        }

        assertEquals("success", bargain.state)
        assertEquals(0, BigDecimal("82.00").compareTo(state.wallets[buyer.id]))
    }

    @Test
    fun bargainOnTheListingIsRejectedByTheButtonsWord() {
        val state = api.state
        val seller = api.signInApp()
        val goods = state.goods.values.first { it.game == "csgo" }
        val (listing, bargain) = listWithABargain(goods, seller)
        state.assetRemarks[listing.assetId] = "Keep for the trade-up"

        // On the 320x470dp screen the header shows the listing's goods, its price and the seller's remark on the asset.
        val screen = openBargainsOf(goods.name)
        val header = api.awaitMain {
            idleFor(100)
            screen.findViewById<View>(R.id.goodsItem)?.takeIf { findText(it, "Keep for the trade-up")?.isShownWithSize() == true }
        }
        assertTrue(shownTexts(header).toString(), findText(header, goods.name)?.isShownWithSize() == true)
        assertTrue(shownTexts(header).toString(), shownViews(header, TextView::class.java).any { "20" in it.text && it.isShownWithSize() })

        // The seller tells Reject from Accept by its word, and confirms.
        val reject = api.awaitMain { idleFor(100); findText(screen, screen.getString(R.string.reject))?.takeIf { it.isEnabled } }
        idleFor(600)
        reject.performClick()
        val dialog = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        idleFor(600)
        api.awaitMain { idleFor(100); findText(dialog.window!!.decorView, screen.getString(R.string.confirm)) }.performClick()
        api.awaitMain { idleFor(200); screen.isFinishing.takeIf { it } }

        assertEquals(Audit18Routes.BARGAIN_REJECTED, bargain.state)
    }

    @Test
    fun theListingsOffersShowFromTheHighestPriceDown() {
        val seller = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        listWithABargain(goods, seller, prices = listOf("9.80", "11.00", "10.50"))

        // The header names 11 the highest offer; scrolling down the rows, the seller reads 11, then 10.5, then 9.8.
        val screen = openBargainsOf(goods.name)
        val header = api.awaitMain { idleFor(100); screen.findViewById<TextView>(R.id.maxBargain)?.takeIf { it.isShownWithSize() } }
        assertEquals("${screen.getString(R.string.max_bargain_label)} ¥ 11", header.text.toString().replace('\u202F', ' '))
        val list = rowOf(screen.findViewById(R.id.price)).parent as RecyclerView
        val prices = linkedSetOf<String>()
        api.awaitMain {
            idleFor(100)
            prices += shownViews(list, TextView::class.java).filter { it.id == R.id.price && it.isShownWithSize() }
                .sortedBy { rowOf(it).top }.map { it.text.toString().replace('\u202F', ' ') }
            list.scrollBy(0, list.height / 2)
            prices.takeIf { it.size == 3 }
        }
        assertEquals(listOf("¥ 11", "¥ 10.5", "¥ 9.8"), prices.toList())
    }

    @Test
    fun receivedBargainsSelectedInBatchModeAreRejectedTogether() {
        val state = api.state
        val seller = api.signInApp()
        val buyer = state.addUser("Buyer", "10000000002")
        val bargains = state.goods.values.filter { it.game == "csgo" }.take(3).associate { it.name to listWithABargain(it, seller, buyer).second }

        // The pending page's search bar, with its batch button, comes from the filter config.
        val main = openBargainsPage()
        // With more than one listing bargained on, the search bar offers batch selection.
        val batch = try {
            api.awaitMain {
                idleFor(100)
                findText(main, main.getString(R.string.selection_batch))?.takeIf { rows(main.window.decorView).isNotEmpty() }
            }
        } catch (e: AssertionError) {
            throw AssertionError("the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        // With no selection under way, the selection bar under the list takes no room.
        idleFor(300)
        val page = generateSequence(rowOf(rows(main.window.decorView).values.first())) { it.parent as? View }.first { it.id == R.id.listPageRoot }
        assertEquals(View.GONE, page.findViewById<View>(R.id.selectionBar).visibility)
        batch.performClick()
        // The seller ticks two rows, scrolling the list down to the next one, and rejects their bargains at once.
        val list = rowOf(rows(main.window.decorView).values.first()).parent as RecyclerView
        val rejected = mutableListOf<String>()
        api.awaitMain {
            idleFor(600)
            val next = rows(main.window.decorView).entries.firstOrNull { it.key !in rejected }
            if (next == null) list.scrollBy(0, list.height / 2) else rowOf(next.value).performClick().also { rejected += next.key }
            rejected.takeIf { it.size == 2 }
        }
        val reject = main.findViewById<View>(R.id.rejectButton)
        api.awaitMain { idleFor(100); reject.takeIf { it.isShown && it.isEnabled } }
        reject.performClick()
        idleFor(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val kept = bargains.keys - rejected.toSet()
        api.awaitMain { idleFor(200); rows(main.window.decorView).keys.takeIf { it == kept } }

        assertEquals(listOf(Audit18Routes.BARGAIN_REJECTED, Audit18Routes.BARGAIN_REJECTED), rejected.map { bargains.getValue(it).state })
        assertEquals(listOf(ServerState.BARGAIN_PENDING), kept.map { bargains.getValue(it).state })
    }

    @Test
    fun theEmptiedPendingReadsItsEmptyText() {
        val state = api.state
        val seller = api.signInApp()
        val buyer = state.addUser("Buyer", "10000000002")
        val (accepted, rejected) = state.goods.values.filter { it.game == "csgo" }.take(2).onEach { listWithABargain(it, seller, buyer) }.map { it.name }

        // Store tab -> Offers -> Pending: the seller accepts the offer on one listing, then rejects the one on the other.
        val main = openBargainsPage()
        for (name in listOf(accepted, rejected)) {
            val row = api.awaitMain { idleFor(100); rows(main.window.decorView)[name] }
            idleFor(600)
            rowOf(row).performClick()
            val screen = Robolectric.buildActivity(GoodsBargainsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val word = screen.getString(if (name == accepted) R.string.bargain_accept else R.string.reject)
            val answer = api.awaitMain { idleFor(100); findText(screen, word)?.takeIf { it.isShown && it.isEnabled } }
            idleFor(600)
            answer.performClick()
            val dialog = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            idleFor(600)
            if (name == accepted) (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            else api.awaitMain { idleFor(100); findText(dialog.window!!.decorView, screen.getString(R.string.confirm)) }.performClick()
            api.awaitMain { idleFor(200); screen.isFinishing.takeIf { it } }
        }

        // The emptied list reads as a list with no offers from the start does.
        val empty = main.getString(R.string.received_pending_empty)
        try {
            api.awaitMain(10_000L) { idleFor(100); findText(main, empty)?.takeIf { onShownPage(it) && it.isShownWithSize() } }
        } catch (e: AssertionError) {
            throw AssertionError("the screen shows ${shownTexts(main.window.decorView)}", e)
        }
    }

    @Test
    fun aReserveSetOnThePanelOfTheRepricedListingIsSaved() {
        val state = api.state
        val seller = api.signInApp()
        val goods = state.goods.values.first { it.game == "csgo" }
        val listing = listWithABargain(goods, seller).first

        // The listing's bargains page reprices it on the selling panel, which takes bargains from 90% of the new price.
        val screen = openBargainsOf(goods.name)
        api.awaitMain { idleFor(100); findText(screen, screen.getString(R.string.reprice))?.takeIf { it.isShown } }.performClick()
        val panel = Robolectric.buildActivity(SellingActivity::class.java, api.awaitMain { idleFor(100); shadowOf(screen).nextStartedActivity }).setup().get()
        api.awaitMain { idleFor(100); shownViews(panel.window.decorView, EditText::class.java).singleOrNull() }.setText("30")
        idleFor(600)
        applyBulkAction(panel, 1, "90")
        assertTrue(ShadowDialog.getLatestDialog() is BargainPriceDialog)
        panel.findViewById<View>(R.id.submit).performClick()

        api.awaitMain { idleFor(100); listing.reservePrice?.takeIf { listing.price == "30.00" } }
        assertEquals(0, BigDecimal("27").compareTo(BigDecimal(listing.reservePrice)))
    }

    @Test
    fun aReceivedBargainRowShowsItsBuyerAndTagsAndItsDetailOffersSell() {
        val state = api.state
        val seller = api.signInApp()
        val buyer = state.addUser("Buyer", "10000000002").also { it.tag = "Frequent buyer" }
        val goods = state.goods.values.first { it.game == "csgo" }
        state.inventory.goodsTags[goods.id] = mapOf("exterior" to "wearcategory2")
        val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "20.00", state.newId("A"), paintWear = "0.21")
            .also { state.sellOrders[it.id] = it }
        ServerState.Bargain(state.newId("G"), listing.id, buyer.id, "18.00", Audit18Routes.BARGAIN_REJECTED, buyerMessage = "Would you take 18?")
            .also { state.bargains[it.id] = it }

        // Store tab -> Offers -> History: the row of the bargain the seller rejected.
        val main = openBargainsPage()
        api.showTab(main, main.getString(R.string.bargain_tab_history))
        val name = api.awaitMain { idleFor(100); rows(main.window.decorView)[goods.name]?.takeIf { onShownPage(it) } }
        val texts = shownTexts(rowOf(name))
        assertTrue(texts.toString(), "Buyer" in texts)
        assertTrue(texts.toString(), main.getString(R.string.wearcategoryFT) in texts)
        assertTrue(texts.toString(), texts.any { "Frequent buyer" in it && "Would you take 18?" in it })

        idleFor(600)
        rowOf(name).performClick()
        val detail = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(api.pageView(detail, R.id.sellButton).isShownWithSize())
    }

    @Test
    fun theHistoryNarrowsToTheDateRangePickedOnItsFilterPage() {
        val seller = api.signInApp()
        val day = 24 * 3600L
        // Bargains ended 200, 100 and 30 days ago: only the middle one lies in the range picked below.
        val (_, middle, recent) = listOf(200, 100, 30).map { endedBargain(seller, ServerState.now() - it * day) }

        // Store tab -> Offers -> History (newest first, as many as the screen holds): its search bar shows the filter,
        // which opens the filter page with the date range.
        val main = openHistory(recent, middle)
        val filter = api.awaitMain { idleFor(100); historyBar(main).getFilterView().takeIf { it.isShownWithSize() } }
        val filters = api.openFilterPage(main, filter)
        pickDate(filters, R.id.startTime, LocalDate.now().minusDays(150))
        pickDate(filters, R.id.endTime, LocalDate.now().minusDays(60))
        filters.findViewById<View>(R.id.searchFilterCommit).performClick()

        api.awaitMain { idleFor(100); historyRows(main).takeIf { it == setOf(middle) } }
    }

    @Test
    fun theHistoryNarrowsToTheSteamAccountPickedInItsSearchBar() {
        val seller = api.signInApp(steamId = "76561198000000001")
        seller.otherSteamIds += "76561198000000002"
        val onFirst = endedBargain(seller, ServerState.now() - 60, "76561198000000001")
        val onSecond = endedBargain(seller, ServerState.now() - 60, "76561198000000002")

        // The history's search bar shows the account avatar once the start has fetched both accounts; it lists all, then each.
        val main = openHistory(onFirst, onSecond)
        val avatar = api.awaitMain { idleFor(100); historyBar(main).findViewById<View>(R.id.steamAccountDropDown).takeIf { it.isShownWithSize() } }
        idleFor(600)
        avatar.performClick()
        api.awaitMain { idleFor(100); popupRow("76561198000000002") }.performClick()

        api.awaitMain { idleFor(100); historyRows(main).takeIf { it == setOf(onSecond) } }
    }

    @Test
    fun offersAnsweredAfterTheSellerWentOnToOnSaleShowTheOfferWhenBackWithNoThrowOnTheMainThread() {
        val seller = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        listWithABargain(goods, seller)
        // With the rent and package tabs too, Offers lies beyond the pages the store keeps beside On sale: it loses its view there.
        api.state.userMeta[seller.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true), "allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT, SwitchSettings.Key.ALLOW_PACKAGE_DEAL)
        // Offers' list and its polls are answered, as over a slow network, once the seller has gone on to On sale.
        val received = "/api/market/sell_order/received_bargain"
        val answer = api.server.routes.find("GET", received)!!.handler
        val asked = CountDownLatch(1)
        val viewGone = CountDownLatch(1)
        val answered = CountDownLatch(1)
        api.server.routes.get(received) { call, served ->
            asked.countDown(); viewGone.await(10, TimeUnit.SECONDS); answer(call, served).also { answered.countDown() }
        }

        failOnMainThreadThrows {
            val main = openBargainsPage()
            api.awaitMain { idleFor(100); (asked.count == 0L).takeIf { it } }
            val offers = shownViews(main.window.decorView, SearchView::class.java).first { onShownPage(it) }
            api.showTab(main, main.getString(R.string.store_title_shelf_manual))
            api.awaitMain { idleFor(100); offers.isAttachedToWindow.takeIf { !it } }
            viewGone.countDown()
            // The answers reach the app while the seller is on On sale.
            api.awaitMain { idleFor(100); (answered.count == 0L).takeIf { it } }
            repeat(20) { idleFor(50); Thread.sleep(25) }
            api.showTab(main, main.getString(R.string.store_title_bargains))
            api.awaitMain { idleFor(100); rows(main.window.decorView)[goods.name]?.takeIf { onShownPage(it) && it.isShownWithSize() } }
        }
    }

    @Test
    fun theHistoryShowsAnOfferItsBuyerCancelledOnceTheCountsTellOfIt() {
        val seller = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val offer = listWithABargain(goods, seller).second
        val ended = endedBargain(seller, ServerState.now() - 60)

        // Store tab -> Offers -> History lists the ended bargain; then the buyer cancels the pending offer on the other listing,
        // and the server tells the seller in a trade message.
        val main = openHistory(ended)
        offer.state = ServerState.BARGAIN_CANCELED
        api.state.sendNotice(seller, "trade", "Offer cancelled", "The buyer cancelled the offer on ${goods.name}")
        // The seller looks at Me and back at Store: the counts fetched as these tabs show tell of the new message.
        val tabs = main.findViewById<ViewGroup>(R.id.bottomNavigation)
        idleFor(600)
        tabs.getChildAt(4).performClick()
        idleFor(600)
        tabs.getChildAt(3).performClick()
        api.awaitMain { idleFor(100); historyRows(main).takeIf { goods.name in it } }
    }

    /** Opens the store tab's bargains page (unless [main] shows it) and, from the row of [goodsName], the bargains on that listing. */
    private fun openBargainsOf(goodsName: String, main: MainActivity = openBargainsPage()): GoodsBargainsActivity {
        val row = try {
            api.awaitMain { idleFor(100); rows(main.window.decorView)[goodsName] }
        } catch (e: AssertionError) {
            throw AssertionError("the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idleFor(600)
        rowOf(row).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(GoodsBargainsActivity::class.java.name, opened?.component?.className)
        return Robolectric.buildActivity(GoodsBargainsActivity::class.java, opened).setup().get()
    }

    /** An ended (rejected) bargain made at [createdAt] on a listing of [seller]'s (on [steamId]), of a goods of its own; gives its name. */
    private fun endedBargain(seller: ServerState.User, createdAt: Long, steamId: String? = null): String {
        val state = api.state
        val goods = state.goods.values.filter { it.game == "csgo" }.first { g -> state.sellOrders.values.none { it.goodsId == g.id && it.sellerId == seller.id } }
        val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "20.00", state.newId("A"), steamId = steamId)
            .also { state.sellOrders[it.id] = it }
        val buyer = state.users.values.firstOrNull { it.nickname == "Buyer" } ?: state.addUser("Buyer", "10000000002")
        ServerState.Bargain(state.newId("G"), listing.id, buyer.id, "18.00", Audit18Routes.BARGAIN_REJECTED, createdAt = createdAt)
            .also { state.bargains[it.id] = it }
        return goods.name
    }

    /** Opens Store tab -> Offers -> History once it shows the rows of [names]. */
    private fun openHistory(vararg names: String): MainActivity {
        val main = openBargainsPage()
        api.showTab(main, main.getString(R.string.bargain_tab_history))
        api.awaitMain { idleFor(100); historyRows(main).takeIf { it.containsAll(names.toList()) } }
        return main
    }

    /** The search bar of the shown page (the history). */
    private fun historyBar(main: MainActivity): SearchView =
        shownViews(main.window.decorView, SearchView::class.java).first { onShownPage(it) }

    /** The names of the goods of the rows on the shown page. */
    private fun historyRows(main: MainActivity): Set<String> = rows(main.window.decorView).filterValues { onShownPage(it) }.keys

    /** Picks [date] on the date picker that the field [field] of the filter page opens. */
    private fun pickDate(filters: Activity, field: Int, date: LocalDate) {
        idleFor(600)
        filters.findViewById<View>(field).performClick()
        val picker = Robolectric.buildActivity(TimePickerActivity::class.java, shadowOf(filters).nextStartedActivity).setup().get()
        idleFor(100)
        shownViews(picker.window.decorView, DatePicker::class.java).first().updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.titleView.performClick()
        idleFor(100)
    }

    /** The row of the open account pop-up that shows [steamId]. */
    private fun popupRow(steamId: String): View? {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } ?: return null
        return shownViews(popup.contentView, TextView::class.java).firstOrNull { steamId in it.text && it.isShownWithSize() }?.let { clickable(it) }
    }

    /** Opens the store tab's bargains page from the launcher. */
    private fun openBargainsPage() = api.startMainFromLauncher().also { main ->
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_bargains))
    }

    /** Lists [goods] for [seller] at 20.00 with pending bargains of [prices] (one of 18.00) from [buyer] on it; gives it and the first. */
    private fun listWithABargain(
        goods: ServerState.Goods, seller: ServerState.User, buyer: ServerState.User = api.state.addUser("Buyer", "10000000002"),
        prices: List<String> = listOf("18.00"),
    ): Pair<ServerState.SellOrder, ServerState.Bargain> {
        val state = api.state
        val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "20.00", state.newId("A"), mode = "auto")
            .also { state.sellOrders[it.id] = it }
        return listing to prices.map { price -> ServerState.Bargain(state.newId("G"), listing.id, buyer.id, price).also { state.bargains[it.id] = it } }.first()
    }

    /** The pending page's rows by the name of their goods. */
    private fun rows(root: View): Map<String, TextView> = shownViews(root, TextView::class.java)
        .filter { it.id == R.id.goodsName && it.text.isNotEmpty() }
        .associateBy { it.text.toString() }

    @Test
    fun offersBackFromOnSaleRejectASelectedOfferByTouch() {
        val state = api.state
        val seller = api.signInApp()
        val buyer = state.addUser("Buyer", "10000000002")
        val bargains = state.goods.values.filter { it.game == "csgo" }.take(2).associate { it.name to listWithABargain(it, seller, buyer).second }
        // With the rent and package tabs too, Offers lies beyond the pages the store keeps beside On sale: it loses its view there.
        state.userMeta[seller.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true), "allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT, SwitchSettings.Key.ALLOW_PACKAGE_DEAL)

        val main = openBargainsPage()
        val first = api.awaitMain { idleFor(100); rows(main.window.decorView).values.firstOrNull { onShownPage(it) } }
        api.showTab(main, main.getString(R.string.store_title_shelf_manual))
        api.awaitMain { idleFor(100); first.isAttachedToWindow.takeIf { !it } }
        api.showTab(main, main.getString(R.string.store_title_bargains))

        // Back on Offers, the seller picks Select, ticks one row and rejects its offer.
        val batch = api.awaitMain {
            idleFor(100)
            findText(main, main.getString(R.string.selection_batch))?.takeIf { onShownPage(it) && rows(main.window.decorView).size == 2 }
        }
        idleFor(600)
        batch.performClick()
        idleFor(600)
        val (rejected, row) = rows(main.window.decorView).entries.first()
        rowOf(row).performClick()
        val reject = api.awaitMain { idleFor(100); main.findViewById<View>(R.id.rejectButton)?.takeIf { it.isShownWithSize() && it.isEnabled } }
        reject.performClick()
        idleFor(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.awaitMain { idleFor(200); bargains.getValue(rejected).state.takeIf { it == Audit18Routes.BARGAIN_REJECTED } }

        assertEquals(listOf(ServerState.BARGAIN_PENDING), (bargains - rejected).values.map { it.state })
    }
}
