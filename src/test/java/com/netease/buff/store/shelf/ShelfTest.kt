package com.netease.buff.store.shelf

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.startMainFromLauncher
import features.AppFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.ServerState
import server.ShelfRoutes

/** The store tab's shelf shows the seller's listings, and a selected one is taken off sale. */
@RunWith(RobolectricTestRunner::class)
class ShelfTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun selectedListingIsTakenOffSale() {
        val state = api.state
        val seller = api.signIn()
        AppFeatureFlags.store.notifyLogin(seller.id, state.sessions.entries.first { it.value == seller.id }.key)
        val (kept, cancelled) = state.goods.values.filter { it.game == "csgo" }.take(2).map { goods ->
            ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "12.00", state.newId("A"), mode = "manual").also { state.sellOrders[it.id] = it }
        }

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        val cards = api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == 2 } }
        val card = cards.first { it.nameText == state.goods.getValue(cancelled.goodsId).name }
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idleFor(600)
        card.iconView.performClick()
        idleFor(600)
        main.findViewById<View>(R.id.cancelOrders).performClick()
        val confirm = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog() as? AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val left = api.awaitMain { idleFor(200); shownCards(main.window.decorView).takeIf { it.size == 1 } }

        assertEquals(ShelfRoutes.STATE_CANCELED, cancelled.state)
        assertEquals(ServerState.STATE_ON_SALE, kept.state)
        assertEquals(state.goods.getValue(kept.goodsId).name, left.single().nameText)
    }

}
