package com.netease.buff.store.shelf

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.entry.SplashActivity
import com.netease.buff.market.view.goodsList.AssetView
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
import org.robolectric.shadows.ShadowDialog
import server.ServerState
import server.ShelfRoutes
import java.time.Duration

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

        val main = startFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        val cards = api.awaitMain { idle(100); cards(main.window.decorView).takeIf { it.size == 2 } }
        val card = cards.first { it.nameText == state.goods.getValue(cancelled.goodsId).name }
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idle(600)
        card.iconView.performClick()
        idle(600)
        main.findViewById<View>(R.id.cancelOrders).performClick()
        val confirm = api.awaitMain { idle(100); ShadowDialog.getLatestDialog() as? AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val left = api.awaitMain { idle(200); cards(main.window.decorView).takeIf { it.size == 1 } }

        assertEquals(ShelfRoutes.STATE_CANCELED, cancelled.state)
        assertEquals(ServerState.STATE_ON_SALE, kept.state)
        assertEquals(state.goods.getValue(kept.goodsId).name, left.single().nameText)
    }

    private fun startFromLauncher(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        val next = api.awaitMain { idle(200); shadowOf(splash).nextStartedActivity }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    private fun cards(view: View): List<AssetView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is AssetView -> listOf(view).filter { onShownPage(it) }
        view is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Whether [view] sits on the shown page of every pager above it (a pager lays its neighbouring pages out beside it). */
    private fun onShownPage(view: View): Boolean {
        var child = view
        var parent = view.parent
        while (parent is View) {
            if (parent is ViewPager && child.left != parent.scrollX) return false
            child = parent
            parent = parent.parent
        }
        return true
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
