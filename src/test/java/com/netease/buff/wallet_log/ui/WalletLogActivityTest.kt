/*
 * Seeds one paid order in each direction between the signed-in user and the user nicknamed Seller,
 * opens the wallet log through its router and waits for both rows. The page is built from the
 * intent the router started, so it gets exactly what the router sends.
 */
package com.netease.buff.wallet_log.ui

import app.listing.router.WalletLogRouter
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState

/** The wallet records page opens on the user's money movements from the server: what they bought and sold. */
@RunWith(RobolectricTestRunner::class)
class WalletLogActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun recordsShowTheUsersPurchasesAndSales() {
        val user = api.signInApp()
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        // Needs at least two seeded goods; the first becomes the user's purchase and the second
        // the user's sale.
        val (ak, awp) = api.state.goods.values.take(2)
        // Each triple is goods, buyer, seller: the user buys the first goods from Seller and
        // Seller buys the second from the user, so one row should read Bought and the other Sold.
        listOf(Triple(ak, user.id, seller.id), Triple(awp, seller.id, user.id)).forEach { (goods, buyer, sellerId) ->
            val order = ServerState.Order(api.state.newId("B"), api.state.newId("S"), goods.id, buyer, sellerId, "100.00", ServerState.ORDER_PAID)
            api.state.orders[order.id] = order
        }

        val host = hostScreen()
        WalletLogRouter.launchWalletLog(host)
        val page = Robolectric.buildActivity(WalletLogActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitText(page, "Bought ${ak.name}")
        api.awaitText(page, "Sold ${awp.name}")
    }
}
