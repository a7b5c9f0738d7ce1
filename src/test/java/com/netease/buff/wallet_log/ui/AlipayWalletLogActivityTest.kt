/*
 * Tests the wallet money-movement logs against the rule's in-process server, with orders seeded
 * through addOrder. The first test seeds a purchase and a sale and launches the Alipay log through
 * WalletLogRouter from a settings screen. It reads the rows that have a description and checks
 * their order and signs. The second starts the app from the launcher and walks the same path a
 * user takes. That path goes through the bottom navigation, the wallet button, the wallet summary,
 * records, the log's More popup and its Alipay entry, and the seeded purchase must appear in the
 * Alipay log.
 */
package com.netease.buff.wallet_log.ui

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.WalletLogRouter
import com.netease.buff.R
import android.view.ViewGroup
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.tapClickable
import com.netease.buff.wallet.activity.WalletActivity
import java.math.BigDecimal
import org.robolectric.RuntimeEnvironment
import server.alipayWallets
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.settings.SettingsActivity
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
import java.time.Duration

/** The wallet records page lists the user's money movements from the server, newest first; a user with an Alipay balance reaches its log from the wallet log's More. */
@RunWith(RobolectricTestRunner::class)
class AlipayWalletLogActivityTest {

    /**
     * Orders, users and Alipay balances are seeded here before the screens load them.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Signs out after each test, since both sign in.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun recordsListTheUsersPurchasesAndSalesNewestFirst() {
        val user = api.signInApp()
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        val (ak, awp) = api.state.goods.values.take(2)
        // The purchase is 3600 older than now, the sale 60 older, so the sale is the newer one.
        addOrder(ak, buyer = user.id, seller = seller.id, price = "80.00", createdAt = ServerState.now() - 3600)
        addOrder(awp, buyer = seller.id, seller = user.id, price = "300.00", createdAt = ServerState.now() - 60)

        // Any activity can host the launch; a settings screen is built here only to start from.
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        WalletLogRouter.launchAlipayWalletLog(host)
        val page = Robolectric.buildActivity(AlipayWalletLogActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.list)
        // The rows of movements; the list may add a footer row after them.
        val rows = api.awaitMain {
            // Advances the main looper by 100 ms on each pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.desc) != null }.takeIf { it.size == 2 }
        }
        // Newest first: the sale at now - 60 comes before the purchase at now - 3600.
        assertEquals(listOf("Sold ${awp.name}", "Bought ${ak.name}"), rows.map { it.findViewById<TextView>(R.id.desc).text.toString() })
        // Money in from the sale is shown with +, the purchase below with -.
        assertTrue(rows[0].findViewById<TextView>(R.id.price).text.startsWith("+"))
        assertTrue(rows[1].findViewById<TextView>(R.id.price).text.startsWith("-"))
    }

    @Test
    fun theAlipayLogIsReachedFromTheWalletLogAndListsAMovement() {
        val user = api.signInApp()
        // Seeded so the wallet summary carries an Alipay balance.
        api.state.alipayWallets[user.id] = BigDecimal("50.00")
        val goods = api.state.goods.values.first()
        addOrder(goods, buyer = user.id, seller = api.state.users.values.first { it.nickname == "Seller" }.id, price = "80.00", createdAt = ServerState.now() - 60)

        val main = api.startMainFromLauncher()
        // The fifth bottom-navigation item, whose page holds the wallet button.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        // Lets the page settle for a second before the wallet button is tapped.
        idleFor(1000)
        tapClickable(main.findViewById(R.id.wallet))
        // Polls until the tap's start has been recorded on the main screen.
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
        // The records open once the wallet has its summary, with the Alipay balance.
        api.awaitText(wallet, wallet.getString(R.string.wallet_alipay_balance_label))
        // Waits a second after the summary shows before tapping records.
        idleFor(1000)
        tapClickable(wallet.findViewById(R.id.records))
        val log = Robolectric.buildActivity(WalletLogActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        // The log's right icon, which opens More, is waited for until it shows with a size.
        val more = api.awaitMain { idleFor(100); log.rightIcon.takeIf { it.isShownWithSize() } }
        // 600 ms pass before and after the tap so the popup is up when it is read.
        idleFor(600)
        tapClickable(more)
        idleFor(600)
        // The popup is read from the application's shadow, the latest popup window shown.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // !! fails the test when the popup has no Alipay log entry.
        tapClickable(findText(popup, log.getString(R.string.wallet_log_balance_alipay))!!)
        // Polls until the popup's entry has started the Alipay log.
        val alipayLog = Robolectric.buildActivity(AlipayWalletLogActivity::class.java, api.awaitMain { idleFor(100); shadowOf(log).nextStartedActivity }).setup().get()

        api.awaitText(alipayLog, "Bought ${goods.name}")
    }

    /**
     * Seeds a paid order with fresh B and S ids; createdAt sets where it sorts in the log.
     */
    private fun addOrder(goods: ServerState.Goods, buyer: String, seller: String, price: String, createdAt: Long) {
        val order = ServerState.Order(api.state.newId("B"), api.state.newId("S"), goods.id, buyer, seller, price, ServerState.ORDER_PAID, createdAt)
        api.state.orders[order.id] = order
    }
}
