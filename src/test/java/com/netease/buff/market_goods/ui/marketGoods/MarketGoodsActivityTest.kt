/*
 * Opens the goods page through MarketGoodsRouter from a settings screen used as host, then checks
 * it against the fake server. A known csgo goods' name must appear among the shown texts, and an
 * unknown id must finish the page with the server's toast text. Both tests poll the main looper in
 * 100 ms steps until a takeIf yields a value.
 */
package com.netease.buff.market_goods.ui.marketGoods

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The goods page, opened by the goods router, shows the goods from the server; a goods the server lacks closes it with the server's message. */
@RunWith(RobolectricTestRunner::class)
class MarketGoodsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun goodsPageShowsTheGoods() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val page = open(goods.id)
        // Succeeds once the goods' name is among the texts of shown TextViews.
        api.awaitMain { idle(); shownTexts(page.window.decorView).takeIf { goods.name in it } }
    }

    @Test
    fun unknownGoodsClosesThePage() {
        val page = open("no-such-goods")
        api.awaitMain { idle(); page.isFinishing.takeIf { it } }
        // The toast must match this exact text.
        assertEquals("No goods no-such-goods", ShadowToast.getTextOfLatestToast())
    }

    private fun open(goodsId: String): Activity {
        // The settings screen only serves as an Activity to launch from.
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Only the goods id is passed; gameId and initGoodsInfo are null.
        MarketGoodsRouter.launchActivity(host, goodsId, gameId = null, initGoodsInfo = null)
        val intent = shadowOf(host).nextStartedActivity
        assertTrue(intent.component?.className == MarketGoodsActivity::class.java.name)
        // The page is built from the router's own intent, so it reads the router's extras.
        return Robolectric.buildActivity(MarketGoodsActivity::class.java, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The texts of the text views shown under [root]. */
    private fun shownTexts(root: View): List<String> = when {
        // A view that is not shown hides its whole subtree, so neither it nor its children add
        // texts. TextView subclasses count as text views.
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
