/*
 * Runs the fold-detail flow against the stub API server under Robolectric: it seeds listings,
 * opens the fourth bottom tab in fold mode, follows the fold label into ShelfFoldDetailActivity,
 * picks two thumbnails and confirms their cancellation. The outcome is read from the same
 * SellOrder objects the test put in the server's state map.
 */
package com.netease.buff.store.shelf.fold

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.pickFoldMode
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
import org.robolectric.shadows.ShadowDialog
import server.ServerState
import server.ShelfRoutes

/** In the fold mode picked on its search bar, the shelf's fold label opens the fold's listings; two of them picked there are taken off sale, the third stays. */
@RunWith(RobolectricTestRunner::class)
class ShelfFoldDetailTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun listingsPickedInAFoldAreTakenOffSale() {
        val seller = api.signInApp()
        // The seed must hold at least two csgo goods; with one, destructuring the second throws
        // IndexOutOfBoundsException.
        val (folded, single) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        // Three listings of one goods, so the shelf can fold them into a single card with a fold
        // label.
        val stack = List(3) { listing(seller, folded.id) }
        listing(seller, single.id)

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.isNotEmpty() } }
        api.pickFoldMode(main.window.decorView)
        // Only the card of the stacked goods whose fold view is shown qualifies.
        val card = api.awaitMain { idleFor(100); shownCards(main.window.decorView).firstOrNull { it.nameText == folded.name && it.findViewById<View>(R.id.fold)?.isShown == true } }
        // Taps closer than half a second to the last are dropped, hence 600 ms before each tap.
        idleFor(600)
        card.findViewById<View>(R.id.fold).performClick()
        // Robolectric only records the started intent, so the detail screen is built from it here.
        val detail = Robolectric.buildActivity(ShelfFoldDetailActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()

        // Three thumbnails, one per listing of the stack.
        val thumbs = api.awaitMain { idleFor(100); shownViews(detail.window.decorView, AssetThumbView::class.java).takeIf { it.size == 3 } }
        thumbs.take(2).forEach { idleFor(600); it.performClick() }
        idleFor(600)
        detail.findViewById<View>(R.id.cancelOrders).performClick()
        val confirm = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog() as? AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits for exactly two of the three to be canceled before checking that the third is
        // still on sale.
        api.awaitMain { idleFor(100); stack.filter { it.state == ShelfRoutes.STATE_CANCELED }.takeIf { it.size == 2 } }
        assertEquals(1, stack.count { it.state == ServerState.STATE_ON_SALE })
    }

    private fun listing(seller: ServerState.User, goodsId: String): ServerState.SellOrder =
        ServerState.SellOrder(api.state.newId("S"), goodsId, seller.id, "12.00", api.state.newId("A"), mode = "manual").also { api.state.sellOrders[it.id] = it }
}
