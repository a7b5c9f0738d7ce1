package com.netease.buff.inventory.ui.fold

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.listing.creation.ui.SellingActivity
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.clickable
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.pickFoldMode
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState
import server.addSteamAsset

/**
 * In the fold mode picked on its search bar, the inventory shows identical items as one card, whose fold label opens the items of that
 * stack alone; two items picked there show on its selection bar, whose Sell lists those two.
 */
@RunWith(RobolectricTestRunner::class)
class InventoryFoldDetailTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        FilterHelper.clearConfigCache()
        signOutApp()
    }

    @Test
    fun aFoldedStackOpensOnItsItems() {
        val user = api.signInApp()
        val (stacked, other) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        repeat(3) { api.state.addSteamAsset(user, stacked) }
        api.state.addSteamAsset(user, other)
        val detail = openFold(stacked, 4, 2)

        val cards = api.awaitMain { idleFor(100); shownCards(detail.window.decorView).takeIf { it.isNotEmpty() } }
        assertEquals(List(3) { stacked.name }, cards.map { it.nameText })
    }

    @Test
    fun twoItemsPickedInAFoldAreListedFromItsBar() {
        val user = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        repeat(3) { api.state.addSteamAsset(user, goods) }
        val detail = openFold(goods, 3, 1)

        val cards = api.awaitMain { idleFor(100); shownCards(detail.window.decorView).takeIf { it.size == 3 } }
        for (card in cards.take(2)) {
            // Taps closer than half a second to the last are dropped.
            idleFor(600)
            card.iconView.performClick()
        }
        val count = api.awaitMain { idleFor(100); detail.findViewById<TextView>(R.id.selectionCount).takeIf { it.isShownWithSize() } }
        assertEquals("2 / 3", count.text.toString())
        idleFor(600)
        clickable(detail.findViewById(R.id.sellButton)).performClick()

        val panel = Robolectric.buildActivity(SellingActivity::class.java, api.awaitMain { idleFor(100); shadowOf(detail).nextStartedActivity }).setup().get()
        api.awaitMain { idleFor(100); shownViews(panel.window.decorView, EditText::class.java).takeIf { it.isNotEmpty() } }
        idleFor(600)
        // One price field an item: the two picked, not the fold's third.
        assertEquals(2, shownViews(panel.window.decorView, EditText::class.java).size)
    }

    /** Opens the inventory (showing [cards] items), picks the fold mode ([folded] cards) and opens the fold of [goods]. */
    private fun openFold(goods: ServerState.Goods, cards: Int, folded: Int): InventoryFoldDetailActivity {
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        settlePagers(main.window.decorView)
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == cards } }
        api.pickFoldMode(main.window.decorView)

        val stack = api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == folded }?.single { it.nameText == goods.name } }
        idleFor(1000)
        stack.findViewById<View>(R.id.fold).performClick()
        return Robolectric.buildActivity(InventoryFoldDetailActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
    }
}
