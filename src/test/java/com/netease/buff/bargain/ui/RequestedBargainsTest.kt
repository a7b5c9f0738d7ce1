package com.netease.buff.bargain.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.BargainRouter
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.signInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ServerState
import java.time.Duration

/** The buyer's sent bargains list the offers with their goods, once each as the list polls, and a pending one can be withdrawn there. */
@RunWith(RobolectricTestRunner::class)
class RequestedBargainsTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun pendingBargainIsListedAndCancelled() {
        val buyer = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val order = api.state.onSale(goods.id).first()
        val bargain = ServerState.Bargain(api.state.newId("B"), order.id, buyer.id, "50.00")
        api.state.bargains[bargain.id] = bargain

        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(RequestedBargainsActivity::class.java, BargainRouter.buildRequestedBargainsIntent(app)).setup().get()
        api.awaitMain { idle(100); rows(screen.window.decorView).firstOrNull() }
        // A bargain made meanwhile joins the list on its poll (every few seconds), and each bargain shows once.
        val other = api.state.goods.values.first { it.game == "csgo" && it.id != goods.id && api.state.onSale(it.id).isNotEmpty() }
        val later = ServerState.Bargain(api.state.newId("B"), api.state.onSale(other.id).first().id, buyer.id, "40.00")
        api.state.bargains[later.id] = later
        val shown = api.awaitMain { idle(500); rows(screen.window.decorView).takeIf { r -> r.any { name(it) == other.name } } }
        assertEquals(2, shown.size)
        val row = shown.single { name(it) == goods.name }

        row.assetView.actionButton.performClick()
        idle(100)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The poll may rebind the row's view to another bargain: the row is found again by its name.
        val canceled = api.awaitMain { idle(1000); rows(screen.window.decorView).singleOrNull { name(it) == goods.name && it.assetView.stateView.text.toString() == "Canceled" } }

        assertEquals(ServerState.BARGAIN_CANCELED, bargain.state)
        assertTrue(canceled.assetView.actionButton.visibility != View.VISIBLE)
    }

    private fun rows(view: View): List<GoodsItemFullWidthWithHeaderView> = when {
        view is GoodsItemFullWidthWithHeaderView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun name(row: GoodsItemFullWidthWithHeaderView) = row.assetView.getNameView().text.toString()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
