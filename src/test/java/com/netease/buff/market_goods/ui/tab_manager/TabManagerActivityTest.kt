package com.netease.buff.market_goods.ui.tab_manager

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.market.itemswitch.ItemMoveListener
import app.market.tabs.TabViewHolder
import com.netease.buff.R
import com.netease.buff.market_goods.model.Tab
import com.netease.buff.market_goods.model.Tab.TabSealedId
import com.netease.buff.testing.ApiServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import res.MarketStrings
import java.time.Duration

/**
 * The goods page's tab manager: a reordered tab list is saved on the server (tabs hidden for the
 * game kept in place), and tapping a tab leaves with it as the target or says it is unavailable.
 */
@RunWith(RobolectricTestRunner::class)
class TabManagerActivityTest {

    @get:Rule
    val api = ApiServerRule()

    private val selling = Tab(TabSealedId.Selling, "Selling")
    private val urgent = Tab(TabSealedId.UrgentSelling, "Urgent")
    private val buying = Tab(TabSealedId.Buying, "Buying")
    private val history = Tab(TabSealedId.SoldHistory, "History")

    @Test
    fun reorderedTabsAreSavedForTheGoods() {
        val user = api.signIn()
        val activity = launch(setOf(TabSealedId.Selling, TabSealedId.Buying, TabSealedId.SoldHistory))
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The auction tab is not offered for the game, so the list shows the three others.
        assertEquals(listOf("Selling", "Buying", "History"), shownTexts(list))

        // The button turns on move mode; the first tab is dragged to the end.
        click(activity.findViewById(R.id.editConfirmButton))
        (list.adapter as ItemMoveListener).onItemMove(0, 2)
        click(activity.findViewById(R.id.editConfirmButton))

        api.awaitMain { user.goodsTabOrder["g1"] }
        assertEquals(listOf(5, 2, 8, 1), user.goodsTabOrder["g1"])
        api.awaitMain { ShadowToast.getTextOfLatestToast()?.takeIf { it == activity.getString(MarketStrings.saveSucceeded) } }
        assertEquals(listOf("Buying", "History", "Selling"), shownTexts(list))
    }

    @Test
    fun tappingATabLeavesWithItOnlyIfTheGoodsShowsIt() {
        api.signIn()
        val activity = launch(setOf(TabSealedId.Selling, TabSealedId.SoldHistory))
        val list = activity.findViewById<RecyclerView>(R.id.list)

        // Buying is not shown for this goods: a toast names it and the screen stays.
        tap(list, 1)
        assertEquals(activity.getString(MarketStrings.tabUnavailableFormat, "Buying"), ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)

        tap(list, 2)
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val parsed = TabManagerActivity.TabContract().parseResult(result.resultCode, result.resultIntent)!!
        assertEquals(TabSealedId.SoldHistory.id, parsed.targetTabId)
        assertEquals(listOf(1, 2, 5, 8), parsed.allTabsWithOrder.map { it.tabId.id })
    }

    @Test
    fun aPressTheListTakesOverDoesNotTurnOnMoveMode() {
        api.signIn()
        val activity = launch(setOf(TabSealedId.Selling, TabSealedId.SoldHistory))
        val list = activity.findViewById<RecyclerView>(R.id.list)
        layout(list)

        // The user presses a tab and then scrolls: the list takes the gesture over and the tab gets a cancel.
        val text = (list.findViewHolderForAdapterPosition(0) as TabViewHolder).binding.text
        val now = SystemClock.uptimeMillis()
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        layout(list)
        val moving = (0 until list.adapter!!.itemCount).map {
            (list.findViewHolderForAdapterPosition(it) as TabViewHolder).binding.movingIcon.visibility == View.VISIBLE
        }
        assertEquals(listOf(false, false, false), moving)
    }

    private fun launch(shown: Set<TabSealedId>): TabManagerActivity {
        val input = TabManagerActivity.InputArgs(listOf(selling, urgent, buying, history), shown, "g1", "csgo")
        val intent = TabManagerActivity.TabContract().createIntent(RuntimeEnvironment.getApplication(), input)
        val activity = Robolectric.buildActivity(TabManagerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    private fun shownTexts(list: RecyclerView): List<String> {
        layout(list)
        assertEquals(View.VISIBLE, list.visibility)
        return (0 until list.adapter!!.itemCount).map {
            (list.findViewHolderForAdapterPosition(it) as TabViewHolder).binding.text.text.toString()
        }
    }

    private fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses and releases the tab at [position] at once, as a tap. */
    private fun tap(list: RecyclerView, position: Int) {
        layout(list)
        val text = (list.findViewHolderForAdapterPosition(position) as TabViewHolder).binding.text
        val now = SystemClock.uptimeMillis()
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
