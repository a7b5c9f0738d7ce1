package com.netease.buff.buyOrder.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.buyOrder.view.BuyOrderGoodsItemFullWidthWithHeaderView
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BuyOrderRoutes
import server.ServerState

/** The user's pending buy orders list what the server holds and cancel there (a refusal keeps the row); the settings page shows the user meta's buy-order state. */
@RunWith(RobolectricTestRunner::class)
class BuyOrdersTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun pendingBuyOrdersAreListedAndOneIsCancelled() {
        val buyer = api.signInApp()
        val (first, second) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        val kept = buyOrder(buyer, first, "70.00", 2)
        val cancelled = buyOrder(buyer, second, "300.00", 1)

        val screen = open(Entry(type = Entry.Type.BUY_ORDER.value), BuyOrdersActivity::class.java)
        api.awaitText(screen, first.name)
        api.awaitText(screen, second.name)

        cancel(screen, second.name)
        api.awaitMain { idleFor(100); names(screen).takeIf { second.name !in it } }

        assertEquals(BuyOrderRoutes.BUY_ORDER_CANCELED, cancelled.state)
        assertEquals(ServerState.STATE_ON_SALE, kept.state)
        assertEquals(listOf(first.name), names(screen))
    }

    @Test
    fun aCancelTheServerRefusesShowsItsReasonAndKeepsTheRow() {
        val buyer = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val order = buyOrder(buyer, goods, "70.00", 1)
        val screen = open(Entry(type = Entry.Type.BUY_ORDER.value), BuyOrdersActivity::class.java)
        api.awaitText(screen, goods.name)
        order.state = "done"

        cancel(screen, goods.name)

        assertEquals("The buy order is no longer open", api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast() })
        assertEquals(listOf(goods.name), names(screen))
    }

    /** Taps the row's cancel button and confirms. */
    private fun cancel(screen: android.app.Activity, name: String) {
        rows(screen).single { it.assetView.nameView.text.toString() == name }.assetView.actionLightButton.performClick()
        idleFor()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun settingsShowTheBuyOrderStateOfTheUserMeta() {
        val user = api.signInApp()
        api.state.userMeta.getOrPut(user.id) { LinkedHashMap() }.putAll(mapOf("buy_order_state" to "offline", "offline_buy_orders_once_supplied" to true))

        val screen = open(Entry(type = Entry.Type.BUY_ORDER_SETTINGS.value), BuyOrdersSettingActivity::class.java)

        api.awaitText(screen, screen.getString(R.string.buy_order_settings_offline))
        api.awaitText(screen, screen.getString(R.string.buy_order_settings_offline_once_supplied_on))
    }

    private fun buyOrder(buyer: ServerState.User, goods: ServerState.Goods, price: String, num: Int): ServerState.BuyOrder =
        ServerState.BuyOrder(api.state.newId("B"), goods.id, buyer.id, price, num).also { api.state.buyOrders[it.id] = it }

    /** Opens [entry] as a link does and starts the screen it leads to. */
    private fun <T : android.app.Activity> open(entry: Entry, type: Class<T>): T {
        val host = hostScreen()
        EntryLauncher.launch(host, entry)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun rows(screen: android.app.Activity) =
        shownViews(screen.window.decorView, BuyOrderGoodsItemFullWidthWithHeaderView::class.java)

    private fun names(screen: android.app.Activity) = rows(screen).map { it.assetView.nameView.text.toString() }
}
