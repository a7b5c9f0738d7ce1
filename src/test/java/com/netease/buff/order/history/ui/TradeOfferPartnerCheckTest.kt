package com.netease.buff.order.history.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.OrderDetailNavigator
import com.netease.buff.R
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.DeliveryRoutes
import server.ServerState

/**
 * The seller of a P2P sale opens its trade offer from the order's menu: first they pick the buyer's
 * Steam profile among others (the partner check), then the Steam confirmation guide shows, then the
 * Steam page in trade-offer mode, whose buyer info refreshes from the server.
 */
@RunWith(RobolectricTestRunner::class)
class TradeOfferPartnerCheckTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun sellerPicksTheBuyerBeforeTheGuideAndTheSteamPageRefreshesTheBuyer() {
        val user = api.signInApp().also { it.steamId = "76561198000000031" }
        val buyer = api.state.users.values.first { it.nickname == "Seller" }.also { it.steamId = "76561198000000032"; it.avatar = "https://img.example/a.png" }
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val listing = ServerState.SellOrder(api.state.newId("S"), goods.id, user.id, "10.00", api.state.newId("A"), state = "sold", mode = "manual_plus")
        api.state.sellOrders[listing.id] = listing
        val order = ServerState.Order(api.state.newId("O"), listing.id, goods.id, buyer.id, user.id, "10.00", ServerState.ORDER_PAID)
        api.state.orders[order.id] = order
        DeliveryRoutes.book(api.state).sent[order.id] = api.state.newId("T")

        val host = hostScreen()
        OrderDetailNavigator.open(host, order.id, "730", mode = OrderDetailNavigator.Mode.SELL)
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The order's lines and its More button show with a size, as a finger can reach them.
        val name = api.awaitText(page, goods.name)
        val more = page.findViewById<View>(R.id.moreButton)
        api.awaitMain { idleFor(); (name.isShownWithSize() && more.isShownWithSize()).takeIf { it } }
        more.performClick()
        idleFor()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        findText(menu, page.getString(R.string.order_detail_menu_trade_offer))!!.performClick()

        // The partner check: the buyer's profile among the server's other names.
        val check = api.awaitMain { idleFor(); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.findViewById<RecyclerView>(R.id.list) != null } }
        // The dialog's list is laid out as the screen would.
        val list = check.findViewById<RecyclerView>(R.id.list)!!
        val rows = api.awaitMain {
            idleFor()
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            (0 until list.childCount).map { list.getChildAt(it) as TextView }.takeIf { it.size > 1 }
        }
        rows.single { it.text.startsWith("${buyer.nickname}  ") }.performClick()
        idleFor()
        check.findViewById<View>(R.id.confirmButton)!!.performClick()
        idleFor()
        assertNull(shadowOf(page).nextStartedActivity)
        // Then the guide, whose three steps lead to the trade offer on Steam.
        repeat(3) {
            val guide = api.awaitMain { idleFor(); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<View>(R.id.okButton) != null } }
            guide.findViewById<View>(R.id.okButton)!!.performClick()
        }
        val steam = api.awaitMain { idleFor(); shadowOf(page).nextStartedActivity }
        assertEquals(SteamWebActivity::class.java.name, steam.component?.className)

        // On the Steam page the buyer's info refreshes from the server.
        buyer.nickname = "Buyer renamed"
        val web = Robolectric.buildActivity(SteamWebActivity::class.java, steam).setup().get()
        idleFor()
        web.binding.helpIcon.performClick()
        idleFor()
        findText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, web.getString(R.string.steam_web_help_show_buyer_info))!!.performClick()
        val info = api.awaitMain { idleFor(); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.findViewById<View>(R.id.note) != null } }
        val note = info.findViewById<TextView>(R.id.note)!!
        (note.text as Spanned).getSpans(0, note.text.length, ClickableSpan::class.java).first().onClick(note)
        api.awaitMain { idleFor(); info.findViewById<TextView>(R.id.steamName)!!.text.toString().takeIf { it == "Buyer renamed" } }
        assertEquals(web.getString(R.string.steam_info_refresh_success), ShadowToast.getTextOfLatestToast())
    }
}
