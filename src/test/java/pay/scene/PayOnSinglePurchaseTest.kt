package pay.scene

import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.PayRoutes
import server.ServerState
import java.math.BigDecimal

/** Buying one sell order with the wallet balance pays it at once: the balance drops by its price, it is sold, and the buyer has a paid bill order. */
@RunWith(RobolectricTestRunner::class)
class PayOnSinglePurchaseTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun buyingWithTheBalancePaysTheSellOrder() {
        val buy = BuyNow(api, balance = "500.00")
        val listing = buy.listing()

        val payPage = buy.buy(listing)
        payPage.binding.confirmButton.performClick()
        buy.await { buy.purchased.firstOrNull() }

        assertEquals(listOf(listing.id), buy.purchased)
        assertTrue(payPage.isFinishing)
        assertEquals(BigDecimal("500.00") - BigDecimal(listing.price), buy.state.wallets[buy.buyer.id])
        assertEquals(PayRoutes.SELL_ORDER_SOLD, listing.state)
        val order = buy.state.orders.values.single()
        assertEquals(listOf(buy.buyer.id, listing.id, listing.price, ServerState.ORDER_PAID),
            listOf(order.buyerId, order.sellOrderId, order.price, order.state))
    }
}
