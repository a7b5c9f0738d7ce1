/*
 * Tests the wallet screen against the rule's in-process server. The test seeds a balance and one
 * paid order with the user as buyer, then opens WalletActivity through a WALLET Entry as the app
 * does. It waits for the balance text and checks that the balance and frozen amounts contain the
 * seeded figures. Last, it taps records and checks the started activity.
 */
package com.netease.buff.wallet.activity

import android.view.View
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.wallet_log.ui.WalletLogActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState
import java.math.BigDecimal

/** The wallet shows the user's balance and what open purchases keep frozen, and opens the records. */
@RunWith(RobolectricTestRunner::class)
class WalletActivityTest {

    /**
     * Holds the wallets and orders the wallet screen loads.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Signs out after the test so the session does not reach the next test.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun walletShowsBalanceAndFrozenAmountAndOpensTheRecords() {
        val user = api.signInApp()
        api.state.wallets[user.id] = BigDecimal("250.00")
        val goods = api.state.goods.values.first()
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        // A paid purchase of 80.00 by the user, with fresh B and S ids; it is the only thing that
        // should make up the frozen amount.
        val order = ServerState.Order(api.state.newId("B"), api.state.newId("S"), goods.id, user.id, seller.id, "80.00", ServerState.ORDER_PAID)
        api.state.orders[order.id] = order

        val host = hostScreen()
        // As the user tab's wallet button opens it.
        Entry(type = Entry.Type.WALLET.value).launch(host)
        // The Entry's launch records a start on the host, and that intent is built into the
        // wallet.
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val balance = wallet.findViewById<TextView>(R.id.balance)
        // Empty until the summary has loaded; the frozen amount is then read without a further
        // wait.
        api.awaitMain { idleFor(100); balance.text?.toString()?.takeIf { it.isNotEmpty() } }

        // contains lets the text carry any formatting around 250; the text is also the failure
        // message.
        assertTrue(balance.text.toString(), balance.text.contains("250"))
        val frozen = wallet.findViewById<TextView>(R.id.frozenBalance).text.toString()
        assertTrue(frozen, frozen.contains("80"))

        // Lets a second pass before the first tap, as the other screens' tests do, so the click is
        // not taken as a repeat.
        idleFor(1000)
        wallet.findViewById<View>(R.id.records).performClick()
        // The records button must start the wallet log.
        assertEquals(WalletLogActivity::class.java.name, shadowOf(wallet).nextStartedActivity.component!!.className)
    }
}
