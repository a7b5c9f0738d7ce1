/*
 * Runs three checkout flows against the fake API server. The first has a reduction coupon picked
 * in the coupon selector lower the price paid. The second has a second Steam account picked in the
 * pay page's popup become the bill's buyer account. The third has Alipay settle an order without
 * touching the wallet. Each test builds a purchase with BuyNow, drives the pay page through
 * clicks, waits for the purchase callback, and then inspects wallets, orders, coupons and payments
 * in the server state. Robolectric does not deliver activity results or launch activities on its
 * own, so the tests build the started activities and feed results back by hand.
 */
package com.netease.buff.userCenter.pay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.coupon.select.CouponSelectorActivity
import app.market.steam.SteamAccountStore
import app.market.steam.SteamMarket
import app.pay.PayUtils
import app.pay.TradePage
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.payMethodRow
import com.netease.buff.testing.tapConfirm
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.signOutApp
import com.netease.ps.sly.candy.view.ProgressButton
import order.OrderMode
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
import com.alipay.sdk.app.PayTask
import server.CheckoutRoutes
import server.PayRoutes
import server.UserCoupon
import server.coupons
import java.math.BigDecimal

/**
 * The checkout of a purchase: a reduction coupon picked from the coupons block is taken off the price paid, and
 * another of the buyer's Steam accounts picked on the page is the one the item is bought for, and Alipay pays the
 * order once its app answered paid.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Signs out after each test so sign-in state does not leak between tests.
     */
    @After
    fun signOut() = signOutApp()

    @Test
    fun aCouponPickedAtCheckoutComesOffThePrice() {
        val buy = BuyNow(api, balance = "500.00")
        buy.state.coupons += UserCoupon("CP1", buy.buyer.id, "reduction", "5.00 off")
        // Registers the coupon's reduction with the checkout routes; without it the coupon would
        // take nothing off.
        CheckoutRoutes.reductions(buy.state)["CP1"] = BigDecimal("5.00")
        val listing = buy.listing()
        // Expected amount paid, for example 95.00 for a 100.00 listing.
        val paid = BigDecimal(listing.price) - BigDecimal("5.00")

        val payPage = buy.buy(listing)
        // The prompt text shows the coupon block has loaded before it is tapped.
        buy.await { payPage.binding.couponView.text.toString().takeIf { it == "Choose a coupon" } }
        payPage.binding.couponsBlock.performClick()
        val started = shadowOf(payPage).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(CouponSelectorActivity::class.java, started.intent).setup().get()
        rowOf(api.awaitText(picker, "5.00 off")).findViewById<View>(R.id.couponContainer).performClick()
        // Hands the picker's result back to the pay page by hand, as the real result delivery does
        // not happen here.
        shadowOf(payPage).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        buy.await { payPage.binding.couponView.text.toString().takeIf { it == "Coupon: 5.00 off" } }
        // Parses the price text after the first narrow no-break space. It compares with compareTo
        // because BigDecimal equality also checks scale, so 95.0 would not equal 95.00.
        assertEquals(0, paid.compareTo(BigDecimal(payPage.binding.priceView.text.toString().substringAfter('\u202F'))))
        // Waits past the half-second window in which taps too close to the last one are dropped.
        buy.idle(600)
        payPage.tapConfirm()
        buy.await { buy.purchased.firstOrNull() }

        // Only the reduced amount leaves the 500.00 wallet, the coupon becomes "used", and the
        // order stores the reduced price.
        assertEquals(BigDecimal("500.00") - paid, buy.state.wallets[buy.buyer.id])
        assertEquals("used", buy.state.coupons.single { it.id == "CP1" }.state)
        assertEquals(paid.toPlainString(), buy.state.orders.values.single { it.buyerId == buy.buyer.id }.price)
    }

    @Test
    fun theSteamAccountPickedAtCheckoutIsTheOneBoughtFor() {
        val buy = BuyNow(api, balance = "500.00")
        val other = "76561198000000077"
        buy.buyer.otherSteamIds += other
        // Polls until the account store holds both accounts. It calls refresh on the first pass
        // and every twentieth after that, so the store is not reloaded on every tick.
        var waited = 0
        api.awaitMain {
            if (waited++ % 20 == 0) SteamMarket.refresh(buy.host)
            SteamAccountStore.accounts.takeIf { it.size == 2 }
        }
        val listing = buy.listing()
        val goods = buy.state.goods.getValue(listing.goodsId)

        // With two accounts the buy asks which first; the main one is kept.
        PayUtils.launchSellOrderBuy(buy.host, OrderMode.AUTO, goods.game, goods.id, listing.id, goods.name,
            listing.price, object : app.trade.contract.BuyContract {
                // Records each purchased id so the test can wait on the first one.
                override fun onPurchased(id: String) { buy.purchased += id }
            }, ProgressButton(buy.host), page = TradePage.SELL)
        // With two accounts a dialog asks first; its confirm button keeps the main account.
        buy.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm)?.takeIf { it.isShownWithSize() } }.performClick()
        val intent = buy.await { shadowOf(buy.host).nextStartedActivity }
        val payPage = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        buy.idle(600)
        // Before any pick, the page shows the buyer's main Steam id.
        assertEquals(buy.buyer.steamId, payPage.binding.steamAccountView.account?.steamID)

        // The page's account picker lists both; the other one is picked.
        payPage.binding.steamAccountSearch.also { assertTrue(it.isShownWithSize()) }.performClick()
        // Retries until the popup is showing and a row with the other id is laid out.
        buy.await { latestPopupRow(other) }.performClick()
        buy.await { payPage.binding.steamAccountView.account?.steamID?.takeIf { it == other } }
        buy.idle(600)
        payPage.tapConfirm()
        buy.await { buy.purchased.firstOrNull() }

        // The bill sent to the server carries the picked account, and the wallet loses the full
        // listing price.
        assertEquals(other, payPage.args.payStateData.basicData.billOrder?.buyerSteamId)
        assertEquals(BigDecimal("500.00") - BigDecimal(listing.price), buy.state.wallets[buy.buyer.id])
    }

    @Test
    fun alipayPaysTheOrderOnceItsAppAnswersPaid() {
        val buy = BuyNow(api, balance = "500.00")
        val listing = buy.listing()
        val payPage = buy.buy(listing)
        payPage.payMethodRow("Alipay").root.performClick()
        assertEquals("Alipay", payPage.selectedPayMethod?.name)

        // Sets the status PayTask reports. The finally block clears it so later tests do not
        // inherit it.
        PayTask.setResultStatusForTest("9000")
        try {
            payPage.tapConfirm()
            buy.await { buy.purchased.firstOrNull() }
        } finally {
            PayTask.setResultStatusForTest(null)
        }

        val order = buy.state.orders.values.single { it.buyerId == buy.buyer.id }
        // The payment is keyed by "bill_order/" plus the order id.
        assertEquals("paid", CheckoutRoutes.payments(buy.state).getValue("bill_order/${order.id}").state)
        assertEquals(PayRoutes.SELL_ORDER_SOLD, listing.state)
        // Paid through Alipay, not from the balance.
        assertEquals(BigDecimal("500.00"), buy.state.wallets[buy.buyer.id])
    }

    /** The row of the open account popup that shows [steamId]. */
    private fun latestPopupRow(steamId: String): View? {
        // Returns null while no popup is showing so the caller's await keeps polling.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } ?: return null
        // Takes the popup content's first child to be the container of the rows.
        val rows = (popup.contentView as ViewGroup).getChildAt(0) as ViewGroup
        // Picks the first row whose shown texts contain the id, and only once it has been laid out
        // with a size.
        return (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { row -> shownTexts(row).any { steamId in it } }?.takeIf { it.isShownWithSize() }
    }
}
