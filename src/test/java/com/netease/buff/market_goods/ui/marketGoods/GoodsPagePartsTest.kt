/*
 * Checks the goods page of the redline() goods in Robolectric against the fake server held by the
 * ApiServerRule: its variant chips, toolbar action sheet, tab manager, user-show publish button
 * and buy-order button each start the expected screen. Each test opens the page and polls the main
 * looper until the view it needs appears. It idles at least 600 ms before each click. It then pops
 * the started intent from the page's shadow and, where the flow continues, builds that activity
 * from the intent. Server data is seeded and checked through api.state, and tearDown signs the app
 * out after every test.
 */
package com.netease.buff.market_goods.ui.marketGoods

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.market.itemswitch.ItemMoveListener
import app.market.tabs.TabViewHolder
import com.netease.buff.R
import com.netease.buff.buyOrder.ui.BuyOrderActivity
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.csgo.collections.ui.relatedGoods.MarketGoodsRelatedCollectionsActivity
import com.netease.buff.market_goods.ui.tab_manager.TabManagerActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.showTab
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.tabTitles
import com.netease.buff.userCenter.pay.PayActivity
import com.netease.buff.widget.view.TabItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import server.ServerState
import java.math.BigDecimal

/**
 * The goods page's own parts: the variants above its tabs, the action sheet of its toolbar, the
 * tab manager its toolbar opens, and the bottom bar's user-show publish button and buy order.
 */
@RunWith(RobolectricTestRunner::class)
class GoodsPagePartsTest {

    /**
     * Every test seeds the fake server and checks it afterwards through this rule's state.
     */
    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    /**
     * The goods is looked up by name on every call rather than cached. first throws
     * NoSuchElementException if no goods has that name.
     */
    private fun redline(): ServerState.Goods = api.state.goods.values.first { it.name == "AK-47 | Redline (Field-Tested)" }

    @Test
    fun aVariantTappedAboveTheTabsOpensItsPageOnTheSameTab() {
        // Adds a second wear of the same goods with its own sell order, so the variants row has a
        // Minimal Wear chip to tap. The seller is taken from redline()'s first listing on sale.
        val mw = api.state.addGoods("csgo", "AK-47 | Redline (Minimal Wear)", steamPrice = "150.00")
        api.state.addSellOrder(mw.id, api.state.onSale(redline().id).first().sellerId, "120.00")
        val page = openGoodsPage(redline().id)
        val variants = page.findViewById<RecyclerView>(R.id.variants)
        // Each try idles 100 ms and looks for a shown TextView starting with "Minimal Wear".
        // firstOrNull yields null until such a chip exists.
        val chip = api.awaitMain { idleFor(100); shownViews(variants, TextView::class.java).firstOrNull { it.text.startsWith("Minimal Wear") } }

        idleFor(600)
        chip.performClick()

        // nextStartedActivity pops the intent from the shadow, so a second read would return the
        // next started activity instead.
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(MarketGoodsActivity::class.java.name, intent.component?.className)
        val arg = intent.getSerializableExtra(MarketGoodsRouter.ARG_KEY) as MarketGoodsRouter.MarketGoodsActivityArg
        // The started page must carry the variant's id and the SELLING tab.
        assertEquals(listOf(mw.id, MarketGoodsRouter.MarketGoodsTab.SELLING), listOf(arg.goodsId, arg.tab))
        // Opening the variant finishes the current page instead of stacking on it.
        assertTrue(page.isFinishing)
    }

    @Test
    fun theActionSheetOpensTheCollectionsTheGoodsComesIn() {
        val page = openGoodsPage(redline().id)
        // Polls every 100 ms. takeIf yields null until toolbarIcon1 is shown.
        val more = api.awaitMain { idleFor(100); page.findViewById<View>(R.id.toolbarIcon1).takeIf { it.isShown } }
        more.performClick()
        // The sheet is the latest dialog Robolectric recorded. The cast fails if no dialog was
        // shown.
        val sheet = ShadowDialog.getLatestDialog() as Dialog
        // The row is searched in the dialog's own window, not the page's view tree.
        val row = api.awaitMain { idleFor(100); findText(sheet.window!!.decorView, page.getString(R.string.goods_action_related_collection)) }

        idleFor(600)
        row.performClick()

        val intent = shadowOf(page).nextStartedActivity
        assertEquals(MarketGoodsRelatedCollectionsActivity::class.java.name, intent.component?.className)
        // The collections screen is built from the exact intent the page started, so it reads the
        // same extras. It must then list a collection loaded from the server.
        val related = Robolectric.buildActivity(MarketGoodsRelatedCollectionsActivity::class.java, intent).setup().get()
        api.awaitText(related, "Operation Phoenix Weapon Case")
    }

    @Test
    fun tabsFollowTheSavedOrderAndATabMovedAndTappedInTheManagerIsShown() {
        val user = BuyNow(api).buyer
        // The tab order saved for the goods is [5, 1]. The next assertion expects this to show
        // Buying before Selling.
        user.goodsTabOrder[redline().id] = listOf(5, 1)
        val page = openGoodsPage(redline().id)
        val buying = page.getString(R.string.market_goods_tab_buying)
        val selling = page.getString(R.string.market_goods_tab_selling)
        // Only the first two titles are compared. tabTitles also receives the expected first
        // title.
        assertEquals(listOf(buying, selling), api.tabTitles(page, buying).take(2))

        idleFor(600)
        // This intent is kept so the manager's result can be delivered back to the page at the
        // end.
        page.findViewById<View>(R.id.toolbarIcon2).performClick()
        val intent = shadowOf(page).nextStartedActivity
        val manager = Robolectric.buildActivity(TabManagerActivity::class.java, intent).setup().get()
        val list = manager.findViewById<RecyclerView>(R.id.list)
        // The list is measured and laid out at 1080×1920 by hand so that
        // findViewHolderForAdapterPosition has bound holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Move mode on, "Buy orders" dragged behind "On sale", saved; then "Price trend" tapped.
        idleFor(1000)
        // The first press turns move mode on. onItemMove(0, 1) swaps the first two rows, and the
        // second press saves.
        manager.findViewById<View>(R.id.editConfirmButton).performClick()
        (list.adapter as ItemMoveListener).onItemMove(0, 1)
        idleFor(1000)
        manager.findViewById<View>(R.id.editConfirmButton).performClick()
        // Waits until the stored order starts with [1, 5], the swap of the earlier [5, 1].
        api.awaitMain { idleFor(100); user.goodsTabOrder[redline().id]?.takeIf { it.take(2) == listOf(1, 5) } }
        // The manager leaves move mode when the saved answer arrives, after the server has stored the order.
        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == manager.getString(R.string.save_succeeded) } }
        val trend = page.getString(R.string.market_goods_tab_price_trend)
        // Laid out again so the holders match the list after the move.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // first throws if no bound holder shows the Price trend title. The cast assumes every
        // holder is a TabViewHolder.
        val position = (0 until list.adapter!!.itemCount).first { (list.findViewHolderForAdapterPosition(it) as TabViewHolder).binding.text.text == trend }
        val text = (list.findViewHolderForAdapterPosition(position) as TabViewHolder).binding.text
        val now = android.os.SystemClock.uptimeMillis()
        // A down and an up at the same instant form a tap, which the next assertion expects to
        // finish the manager.
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1f, 1f, 0))
        idleFor(100)
        assertTrue(manager.isFinishing)

        // Hands the manager's result code and intent to the page under the intent that started it,
        // as returning from the manager would.
        shadowOf(page).receiveResult(intent, shadowOf(manager).resultCode, shadowOf(manager).resultIntent)
        // Selling now leads Buying, matching the saved [1, 5].
        assertEquals(listOf(selling, buying), api.tabTitles(page, selling).take(2))
        val titles = shownViews(page.window.decorView, TabItemView::class.java).map { it.textView.text.toString() }
        // The shown tab titles are indexed by the pager's current item, which must be the tapped
        // Price trend tab.
        assertEquals(trend, titles[page.viewPager.currentItem])
    }

    @Test
    fun theUserShowTabsPublishButtonInTheBottomBarOpensPublishing() {
        // Signs in before the page opens.
        api.signInApp()
        val page = openGoodsPage(redline().id)
        api.showTab(page, page.getString(R.string.market_goods_tab_user_show))
        val publish = api.awaitMain { idleFor(100); page.findViewById<View>(R.id.publishButton).takeIf { it.isShown } }

        idleFor(600)
        publish.performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        // Compared by class name as a string, so the publish screen's class is not imported.
        assertEquals("com.netease.buff.usershow.publish.UserShowCSGOPublishActivity", intent.component?.className)
    }

    @Test
    fun theBottomBarCreatesABuyOrderPaidOnThePayPage() {
        // "200.00" goes to BuyNow. The later wallet check of 80.00 is 200.00 minus 2 × 60.00.
        val buyer = BuyNow(api, "200.00").buyer
        val page = openGoodsPage(redline().id)
        api.awaitText(page, redline().name)

        idleFor(600)
        page.findViewById<View>(R.id.createBuyOrder).performClick()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(BuyOrderActivity::class.java.name, intent.component?.className)
        val create = Robolectric.buildActivity(BuyOrderActivity::class.java, intent).setup().get()
        api.awaitText(create, redline().name)
        // Price and quantity are typed as text. The check below expects the price stored as
        // "60.00".
        create.binding.price.setText("60")
        create.binding.quantity.setText("2")
        idleFor(600)
        create.binding.submit.performClick()
        // Polls until submitting has started the pay activity.
        val payIntent = api.awaitMain { idleFor(100); shadowOf(create).nextStartedActivity }
        val pay = Robolectric.buildActivity(PayActivity::class.java, payIntent).setup().get()
        idleFor(600)
        pay.binding.confirmButton.performClick()

        // singleOrNull yields null for zero or several on-sale buy orders, so the wait ends only
        // when exactly one exists.
        val placed = api.awaitMain { idleFor(100); api.state.buyOrders.values.singleOrNull { it.state == ServerState.STATE_ON_SALE } }
        assertEquals(listOf(buyer.id, redline().id, "60.00", 2), listOf(placed.buyerId, placed.goodsId, placed.price, placed.num))
        assertEquals(BigDecimal("80.00"), api.state.wallets[buyer.id])
        // Waits for the buy-order screen to finish on its own, then expects RESULT_OK.
        api.awaitMain { idleFor(100); create.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
    }
}
