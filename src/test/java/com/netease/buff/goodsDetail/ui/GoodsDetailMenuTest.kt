package com.netease.buff.goodsDetail.ui

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import app.listing.router.BargainRouter
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import remark.RemarkManager
import request.BoundSteamInfoRequest
import server.PayRoutes
import server.ServerState

/**
 * The item detail's menu: the seller allows, then forbids, the bargain chat on their own listing
 * (the menu then offers the other choice; a change the server refuses shows its message), buyers
 * of a listing with the chat allowed open the chat, another user reports the listing with a reason,
 * and the seller remarks the item listed from the store.
 */
@RunWith(RobolectricTestRunner::class)
class GoodsDetailMenuTest {

    @get:Rule
    val api = ApiServerRule()

    /** The asset a test remarked: the app keeps remarks for the whole process. */
    private var remarked: String? = null

    @After
    fun tearDown() {
        remarked?.let { RemarkManager.putRemark(it, null) }
        signOutApp()
    }

    private val goods get() = api.state.goods.values.first { it.game == "csgo" }

    @Test
    fun sellerAllowsThenForbidsTheBargainChatFromTheMenu() {
        val seller = api.signInApp()
        val listing = api.state.addSellOrder(goods.id, seller.id, "0.01")
        val detail = openDetail()
        val allow = detail.getString(R.string.post_action_allow_bargain_chat)
        val forbid = detail.getString(R.string.post_action_forbidden_bargain_chat)

        tapMenuRow(detail, allow)
        awaitToast(detail.getString(R.string.goods_detail_bargain_chat_allowed))
        assertTrue(listing.allowBargainChat)

        assertFalse(allow in menuRows(detail).keys)
        tapMenuRow(detail, forbid)
        awaitToast(detail.getString(R.string.goods_detail_bargain_chat_forbidden))
        assertFalse(listing.allowBargainChat)
        assertEquals(allow, menuRows(detail).keys.single { it == allow || it == forbid })
    }

    @Test
    fun aRefusedChangeShowsTheServersMessageAndKeepsTheChoice() {
        val seller = api.signInApp()
        val listing = api.state.addSellOrder(goods.id, seller.id, "0.01")
        val detail = openDetail()
        // It sells while the detail is open.
        listing.state = PayRoutes.SELL_ORDER_SOLD

        tapMenuRow(detail, detail.getString(R.string.post_action_allow_bargain_chat))

        awaitToast("The item is no longer on sale")
        assertFalse(listing.allowBargainChat)
        assertTrue(detail.getString(R.string.post_action_allow_bargain_chat) in menuRows(detail).keys)
    }

    @Test
    fun aListingWithTheChatAllowedOpensTheChatForBuyers() {
        val listing = api.state.addSellOrder(goods.id, api.state.addUser("Seller", "10000000055").id, "0.01")
            .also { it.allowBargain = false; it.allowBargainChat = true }
        api.signInApp()
        val detail = openDetail()

        val bargain = api.awaitMain { idleFor(50); detail.findViewById<View>(R.id.bargainButton)?.takeIf { it.isShown } }
        bargain.performClick()
        idleFor()

        val next = shadowOf(detail).nextStartedActivity
        assertEquals("com.netease.buff.bargain.ui.bargainChat.BargainChatActivity", next?.component?.className)
        assertEquals(listing.id, (next.getSerializableExtra("_arg") as BargainRouter.BargainChatArgs).sellOrderId)
    }

    @Test
    fun anotherUserReportsTheListingWithAReason() {
        val listing = api.state.addSellOrder(goods.id, api.state.addUser("Seller", "10000000055").id, "0.01")
        val reporter = api.signInApp()
        val detail = openDetail()
        assertFalse(detail.getString(R.string.post_action_allow_bargain_chat) in menuRows(detail).keys)

        tapMenuRow(detail, detail.getString(R.string.post_action_report))
        val reasons = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val fraud = (0 until reasons.count).first { reasons.adapter.getItem(it) == detail.getString(R.string.report_reason_fraud) }
        reasons.performItemClick(reasons.adapter.getView(fraud, null, reasons), fraud, reasons.adapter.getItemId(fraud))

        val report = api.awaitMain { idleFor(50); api.state.reports.singleOrNull() }
        assertEquals(listOf(reporter.id, "sell_order", listing.id, fraud + 1), listOf(report.userId, report.type, report.typeId, report.sort))
        awaitToast(detail.getString(R.string.report_submit_success))
    }

    @Test
    fun sellerRemarksTheListedItemFromTheMenu() {
        val seller = api.signInApp(nickname = "Seller Two", mobile = "10000000077")
        seller.steamId = "76561190000000077"
        api.execute(BoundSteamInfoRequest())
        // The store shelf shows the orders delivered by hand.
        val listing = ServerState.SellOrder(api.state.newId("S"), goods.id, seller.id, "12.00", api.state.newId("A"), mode = "manual")
        api.state.sellOrders[listing.id] = listing
        remarked = listing.assetId
        val detail = openFromStoreShelf()

        tapMenuRow(detail, detail.getString(R.string.post_action_remark))
        val dialog = remarkDialog()
        shownViews(dialog.window!!.decorView, EditText::class.java).single().setText("Keep for trade")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor()

        api.awaitMain { idleFor(50); api.state.assetRemarks[listing.assetId]?.takeIf { it == "Keep for trade" } }
        // The remark shows when the seller edits it again.
        api.awaitMain { idleFor(50); RemarkManager.getRemark(listing.assetId) }
        tapMenuRow(detail, detail.getString(R.string.post_action_remark))
        assertEquals("Keep for trade", shownViews(remarkDialog().window!!.decorView, EditText::class.java).single().text.toString())
    }

    /** Opens the goods page, taps its first (cheapest) listing and opens the item detail it starts, once its page shows. */
    private fun openDetail(): GoodsDetailActivity {
        val page = openGoodsPage(goods.id)
        val row = api.awaitMain {
            idleFor(100)
            shownViews(page.window.decorView, GoodsItemFullWidthView::class.java).firstOrNull { onShownPage(it) }
        }
        row.findViewById<View>(R.id.goodsIconContainer).performClick()
        idleFor()
        val detail = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        api.awaitMain { idleFor(50); detail.findViewById<RecyclerView>(R.id.pager)?.getChildAt(0) }
        return detail
    }

    /** Taps the menu button of [detail] and returns the rows of the menu it opens, by their text. */
    private fun menuRows(detail: GoodsDetailActivity): Map<String, View> {
        val before = latestPopup()
        detail.findViewById<View>(R.id.shareIcon).performClick()
        idleFor()
        val popup = latestPopup()
        check(popup != null && popup !== before && popup.isShowing) { "the menu did not open" }
        val list = popup.contentView as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(R.id.text).text.toString() }
    }

    /** The signed-in seller's store shelf, from the main screen: taps its one listing and opens the item detail it starts. */
    private fun openFromStoreShelf(): GoodsDetailActivity {
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        val card = api.awaitMain { idleFor(100); shownCards(main.window.decorView).singleOrNull() }
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idleFor(600)
        card.performClick()
        val detail = Robolectric.buildActivity(GoodsDetailActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
        api.awaitMain { idleFor(50); detail.findViewById<RecyclerView>(R.id.pager)?.getChildAt(0) }
        return detail
    }

    private fun awaitToast(text: String) = try {
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }
    } catch (e: AssertionError) {
        throw AssertionError("no toast \"$text\"; the latest is ${ShadowToast.getTextOfLatestToast()}", e)
    }

    private fun remarkDialog(): AlertDialog = api.awaitMain { idleFor(50); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    /** Opens the menu of [detail] and taps its row [text]; the menu closes. */
    private fun tapMenuRow(detail: GoodsDetailActivity, text: String) {
        val rows = menuRows(detail)
        rows[text]?.performClick() ?: throw AssertionError("no \"$text\" in the menu ${rows.keys}")
        idleFor()
        assertFalse(latestPopup()!!.isShowing)
    }

    private fun latestPopup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
}
