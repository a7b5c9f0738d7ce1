/*
 * Seeds this buyer's orders straight into the test server's state and opens PurchasesActivity with
 * its default intent. It then finds the goods rows by walking the decor view. The first two rows
 * must be the paid order and then the succeeded one, which the seeding makes the newer and then
 * the older.
 */
package com.netease.buff.market.activity.purchases

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import com.netease.buff.testing.ApiServerRule
import features.AppFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ServerState
import java.time.Duration

/** My purchases opens on the history of what the user bought, each order with its goods and state. */
@RunWith(RobolectricTestRunner::class)
class PurchasesTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun historyShowsTheUsersOrders() {
        val state = api.state
        val buyer = api.signIn()
        AppFeatureFlags.store.notifyLogin(buyer.id, state.sessions.entries.first { it.value == buyer.id }.key)
        // Two csgo goods are used. Index 0 gets a paid order created now, and index 1 gets a
        // succeeded one created a second earlier (now() - 1), so the paid one is the newer.
        val (waiting, done) = state.goods.values.filter { it.game == "csgo" }.take(2).mapIndexed { i, goods ->
            val sellOrder = state.onSale(goods.id).first()
            ServerState.Order(state.newId("O"), sellOrder.id, goods.id, buyer.id, sellOrder.sellerId, sellOrder.price,
                if (i == 0) ServerState.ORDER_PAID else "success", createdAt = ServerState.now() - i).also { state.orders[it.id] = it }
        }
        // Another buyer's order is not shown.
        val other = state.addUser("Other", "10000000077")
        state.orders["O-other"] = ServerState.Order("O-other", waiting.sellOrderId, waiting.goodsId, other.id, waiting.sellerId, "1.00", "success")

        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(PurchasesActivity::class.java, PurchasesActivity.createIntent(app)).setup().get()
        // Polls until at least two rows are drawn; the assertions look only at the first two.
        val rows = api.awaitMain { idle(100); rows(screen.window.decorView).takeIf { it.size >= 2 } }

        assertEquals(listOf(waiting, done).map { state.goods.getValue(it.goodsId).name }, rows.take(2).map { it.assetView.getNameView().text.toString() })
        assertEquals(listOf("Delivering", "Succeeded"), rows.take(2).map { it.assetView.stateView.text.toString() })
    }

    /**
     * A view that is INVISIBLE or GONE cuts off its whole subtree, so rows on hidden pages are
     * never returned.
     */
    private fun rows(view: View): List<GoodsItemFullWidthWithHeaderView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is GoodsItemFullWidthWithHeaderView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
