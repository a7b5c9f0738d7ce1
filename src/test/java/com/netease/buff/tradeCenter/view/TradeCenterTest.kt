/*
 * Seeds one trade for the signed-in user straight into the server state and opens the trade center
 * from its own intent. It then reads the first TradeItemView found in the window and checks its
 * title and status text. Two private helpers serve the test: rows walks the view tree, and idle
 * advances the main looper's clock.
 */
package com.netease.buff.tradeCenter.view

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.R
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

/** The trade center opens its drawer on the user's pending trade offers: a retrieval waiting to be accepted shows its goods and status. */
@RunWith(RobolectricTestRunner::class)
class TradeCenterTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun pendingRetrievalIsShown() {
        val user = api.signIn()
        // Tells the feature-flag store about the login with the session key the server holds for
        // this user; first throws if no session maps to the user.
        AppFeatureFlags.store.notifyLogin(user.id, api.state.sessions.entries.first { it.value == user.id }.key)
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // Ids come from the server's generator, and the one item pairs the goods with a new asset
        // id.
        val trade = ServerState.Trade(api.state.newId("T"), user.id, "2", 1, listOf(goods.id to api.state.newId("A")))
        api.state.trades[trade.id] = trade

        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(TradeCenterActivity::class.java, TradeCenterActivity.createIntent(app)).setup().get()
        // Rows appear only after loading, so the tree is walked again after each 100 ms idle until
        // one exists.
        val row = api.awaitMain { idle(100); rows(screen.window.decorView).firstOrNull() }

        assertEquals(goods.name, row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(screen.getString(R.string.trade_item_status_retrieval), row.findViewById<TextView>(R.id.desc).text.toString())
    }

    /**
     * Collects TradeItemViews depth-first and does not descend into a match, so firstOrNull above
     * takes the first row in tree order.
     */
    private fun rows(view: View): List<TradeItemView> = when {
        view is TradeItemView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Advances Robolectric's paused main looper by the given time and runs whatever becomes due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
