package com.netease.buff.bargain.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.BargainRouter
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import com.netease.buff.R
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.buff.package_deal.ui.PackageDetailActivity
import com.alipay.sdk.app.PayTask
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.payMethodRow
import com.netease.buff.testing.tapConfirm
import com.netease.buff.userCenter.pay.PayActivity
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.showTab
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.signInApp
import com.netease.buff.bargain.ui.detail.GoodsBargainsActivity
import com.netease.buff.testing.findText
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.tapClickable
import features.AppFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.PackageDealRoutes
import server.ServerState
import java.math.BigDecimal
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * The buyer's sent bargains list the offers with their goods, once each as the list polls, and a pending one can be withdrawn there,
 * an offer paid from the balance giving its price back; a bargain on a package opens the package; the message a seller rejects a
 * bargain with shows on the buyer's row, the price going back to the buyer's balance;
 * left open, the list asks for its first page once a poll (every few seconds); a buyer with two Steam accounts narrows the list to
 * the one picked in the search bar, and it stays so as the list polls; an offer left unpaid with Alipay shows Pay on its row, which pays it.
 */
@RunWith(RobolectricTestRunner::class)
class RequestedBargainsTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun pendingBargainIsListedAndCancelled() {
        val buyer = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val order = api.state.onSale(goods.id).first()
        val bargain = ServerState.Bargain(api.state.newId("B"), order.id, buyer.id, "50.00")
        api.state.bargains[bargain.id] = bargain

        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(RequestedBargainsActivity::class.java, BargainRouter.buildRequestedBargainsIntent(app)).setup().get()
        api.awaitMain { idle(100); rows(screen.window.decorView).firstOrNull() }
        // A bargain made meanwhile joins the list on its poll (every few seconds), and each bargain shows once.
        val other = api.state.goods.values.first { it.game == "csgo" && it.id != goods.id && api.state.onSale(it.id).isNotEmpty() }
        val later = ServerState.Bargain(api.state.newId("B"), api.state.onSale(other.id).first().id, buyer.id, "40.00")
        api.state.bargains[later.id] = later
        val shown = api.awaitMain { idle(500); rows(screen.window.decorView).takeIf { r -> r.any { name(it) == other.name } } }
        assertEquals(2, shown.size)
        val row = shown.single { name(it) == goods.name }

        row.assetView.actionButton.performClick()
        idle(100)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The poll may rebind the row's view to another bargain: the row is found again by its name.
        val canceled = api.awaitMain { idle(1000); rows(screen.window.decorView).singleOrNull { name(it) == goods.name && it.assetView.stateView.text.toString() == "Canceled" } }

        assertEquals(ServerState.BARGAIN_CANCELED, bargain.state)
        assertTrue(canceled.assetView.actionButton.visibility != View.VISIBLE)
    }

    @Test
    fun anOfferPaidFromTheBalanceAndCancelledOnOffersGivesItsPriceBack() {
        val buy = BuyNow(api, balance = "500.00")
        val (listing, screen) = openOffer(buy)
        offerAndPay(buy, screen, "90")
        api.execute(AppConfigRequest())

        // Me tab -> Purchases -> Offers, the offer's Cancel and its confirmation.
        val purchases = openOffers(api.startMainFromLauncher())
        val goods = api.state.goods.getValue(listing.goodsId)
        val row = api.awaitMain { idle(100); rows(purchases.window.decorView).firstOrNull { name(it) == goods.name && it.isShownWithSize() } }
        idle(600)
        row.assetView.actionButton.also { assertTrue(it.isShownWithSize()) }.performClick()
        api.awaitMain { idle(100); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.awaitMain { idle(200); rows(purchases.window.decorView).singleOrNull { name(it) == goods.name && it.assetView.stateView.text.toString() == "Canceled" } }

        assertEquals(BigDecimal("500.00"), api.state.wallets[buy.buyer.id])
    }

    @Test
    fun aPackageBargainOpensItsPackage() {
        val buyer = api.signInApp()
        val goods = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        val pack = PackageDealRoutes.addPackage(api.state, api.state.addUser("Packer", "10000000005"), "30.00", goods.map { it.id })
        ServerState.Bargain(api.state.newId("B"), pack.id, buyer.id, "25.00").also { api.state.bargains[it.id] = it }
        // The launch config an earlier start fetched, with the Me tab's grid.
        api.execute(AppConfigRequest())

        // Me tab -> Purchases -> Offers, and a touch on the package's row.
        val main = api.startMainFromLauncher()
        val purchases = openOffers(main)
        val row = api.awaitMain { idle(100); rows(purchases.window.decorView).firstOrNull { name(it) == goods.first().name && it.isShownWithSize() } }
        idle(600)
        row.performClick()

        val page = shadowOf(purchases).nextStartedActivity
        assertEquals(PackageDetailActivity::class.java.name, page.component!!.className)
        assertEquals(pack.id, page.getStringExtra("bundle_id"))
        api.awaitText(Robolectric.buildActivity(PackageDetailActivity::class.java, page).setup().get(), goods.last().name)
    }

    @Test
    fun theMessageTheSellerRejectsWithShowsOnTheBuyersOffer() {
        val state = api.state
        val buyer = api.signInApp("Buyer", "10000000011")
        val seller = api.signInApp("Seller", "10000000012")
        val goods = state.goods.values.first { it.game == "csgo" }
        val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "20.00", state.newId("A"), mode = "auto")
            .also { state.sellOrders[it.id] = it }
        val bargain = ServerState.Bargain(state.newId("G"), listing.id, buyer.id, "15.00").also { state.bargains[it.id] = it }
        val reply = ServerState.BargainMessage(state.newId("M"), "seller", "Not below 19, sorry", state = "passed")
            .also { state.bargainMessages[it.id] = it }
        api.execute(AppConfigRequest())

        // The seller: Store tab -> Offers -> the listing's row, whose lone bargain is picked; Reject, a quick reply, Confirm.
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_bargains))
        val listingRow = api.awaitMain { idle(100); shownViews(main.window.decorView, TextView::class.java).firstOrNull { it.id == R.id.goodsName && it.text == goods.name } }
        idle(600)
        rowOf(listingRow).performClick()
        val page = Robolectric.buildActivity(GoodsBargainsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val reject = page.findViewById<View>(R.id.rejectButton)
        api.awaitMain { idle(100); reject.takeIf { it.isShownWithSize() && it.isEnabled } }
        reject.performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        api.awaitMain { idle(100); findText(dialog, page.getString(R.string.bargain_message_reject))?.takeIf { it.hasOnClickListeners() } }.performClick()
        tapClickable(api.awaitMain { idle(100); findText(ShadowDialog.getLatestDialog().window!!.decorView, reply.text)?.takeIf { it.isShownWithSize() } })
        idle(300)
        findText(dialog, page.getString(R.string.confirm))!!.also { assertTrue(it.isShownWithSize()) }.performClick()
        api.awaitMain { idle(200); page.isFinishing.takeIf { it } }

        // The buyer: Me tab -> Purchases -> Offers, whose row shows the seller's reply with the seller's avatar.
        AppFeatureFlags.store.notifyLogin(buyer.id, state.sessions.entries.first { it.value == buyer.id }.key)
        val purchases = openOffers(main)
        val row = api.awaitMain { idle(100); rows(purchases.window.decorView).firstOrNull { name(it) == goods.name && it.isShownWithSize() } }
        assertTrue(shownTexts(row).toString(), purchases.getString(R.string.bargain_seller_remark, reply.text) in shownTexts(row))
        assertTrue(row.findViewById<View>(R.id.goodsRemarkAvatar).isShownWithSize())
        // The offer's price goes back to the buyer's balance.
        assertEquals(BigDecimal("15.00"), state.wallets[buyer.id])
    }

    @Test
    fun myOffersPollEveryFewSecondsAndNarrowToTheSteamAccountPickedInTheSearchBar() {
        val buyer = api.signInApp(steamId = "76561198000000001")
        buyer.otherSteamIds += "76561198000000002"
        val (fromFirst, fromSecond) = api.state.goods.values.filter { it.game == "csgo" && api.state.onSale(it.id).isNotEmpty() }.take(2)
        ServerState.Bargain(api.state.newId("B"), api.state.onSale(fromFirst.id).first().id, buyer.id, "50.00", steamId = buyer.steamId)
            .also { api.state.bargains[it.id] = it }
        ServerState.Bargain(api.state.newId("B"), api.state.onSale(fromSecond.id).first().id, buyer.id, "40.00", steamId = "76561198000000002")
            .also { api.state.bargains[it.id] = it }
        api.execute(AppConfigRequest())
        // The first pages of the offers the server is asked for.
        val sent = "/api/market/buy_order/sent_bargain"
        val answer = api.server.routes.find("GET", sent)!!.handler
        val firstPages = AtomicInteger()
        api.server.routes.get(sent) { call, served -> if (call.intParam("page_num", 1) == 1) firstPages.incrementAndGet(); answer(call, served) }

        // Me tab -> Purchases -> Offers, which lists both; the avatar in the search bar offers all accounts, then each one.
        val purchases = openOffers(api.startMainFromLauncher())
        val avatar = api.awaitMain {
            idle(100)
            val names = rows(purchases.window.decorView).filter { it.isShownWithSize() }.map(::name)
            purchases.findViewById<View>(R.id.steamAccountDropDown).takeIf { fromFirst.name in names && fromSecond.name in names && it.isShownWithSize() }
        }
        // Open for 10 s, the list polls its first page every 3 s (7 s off Wi-Fi).
        firstPages.set(0)
        passTenSeconds()
        assertTrue("${firstPages.get()} first pages in 10 s", firstPages.get() <= 5)
        avatar.performClick()
        // Each account's row shows its name over its Steam id.
        val account = api.awaitMain { idle(100); shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.let { findText(it.contentView, "Steam 0002\n76561198000000002") } }
        tapClickable(account)

        api.awaitMain { idle(100); rows(purchases.window.decorView).filter { it.isShownWithSize() }.map(::name).takeIf { it == listOf(fromSecond.name) } }
        passTenSeconds()
        assertEquals(listOf(fromSecond.name), rows(purchases.window.decorView).filter { it.isShownWithSize() }.map(::name))
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anOfferLeftUnpaidWithAlipayIsPaidFromItsRowAndWaitsForTheSeller() {
        val buy = BuyNow(api)
        // An offer of 90 with Alipay picked on its pay page; Alipay's app answers cancelled, so the offer stays unpaid.
        val (listing, screen) = openOffer(buy)
        val goods = api.state.goods.getValue(listing.goodsId)
        screen.findViewById<EditText>(R.id.priceEdit).setText("90")
        screen.findViewById<View>(R.id.startBargainButton).performClick()
        val payPage = Robolectric.buildActivity(PayActivity::class.java, buy.await { shadowOf(screen).nextStartedActivity }).setup().get()
        buy.idle(600)
        payPage.payMethodRow("Alipay").root.performClick()
        payPage.tapConfirm()
        val bargain = buy.await { api.state.bargains.values.singleOrNull { it.buyerId == buy.buyer.id } }
        buy.idle(1000)
        assertEquals("paying", bargain.state)

        // Me tab -> Purchases -> Offers: the row's Pay, and Alipay's app answers paid this time.
        api.execute(AppConfigRequest())
        val purchases = openOffers(api.startMainFromLauncher())
        val pay = api.awaitMain { idle(100); rows(purchases.window.decorView).firstOrNull { name(it) == goods.name }?.assetView?.actionButton?.takeIf { it.isShownWithSize() && it.text == purchases.getString(R.string.bargain_pay) } }
        idle(600)
        PayTask.setResultStatusForTest("9000")
        try {
            tapClickable(pay)
            api.awaitMain { idle(100); bargain.state.takeIf { it == ServerState.BARGAIN_PENDING } }
        } finally {
            PayTask.setResultStatusForTest(null)
        }
        assertEquals(BigDecimal("500.00"), api.state.wallets[buy.buyer.id])
    }

    /** Me tab -> Purchases -> Offers. */
    private fun openOffers(main: com.netease.buff.entry.MainActivity): PurchasesActivity {
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        val tile = api.awaitText(main, "Purchases")
        idle(1000)
        clickable(tile).performClick()
        val opened = api.awaitMain { idle(100); generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == PurchasesActivity::class.java.name } }
        val purchases = Robolectric.buildActivity(PurchasesActivity::class.java, opened).setup().get()
        api.showTab(purchases, purchases.getString(R.string.my_purchase_tab_bargains))
        return purchases
    }

    private fun rows(view: View): List<GoodsItemFullWidthWithHeaderView> = when {
        view is GoodsItemFullWidthWithHeaderView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun name(row: GoodsItemFullWidthWithHeaderView) = row.assetView.getNameView().text.toString()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** 10 s of the screen's clock, in steps that leave the server's answers time to arrive. */
    private fun passTenSeconds() = repeat(100) { idle(100); Thread.sleep(20) }
}
