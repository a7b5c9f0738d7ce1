package com.netease.buff.market.activity.market.tabManage

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.market.request.HomePageRequest
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.tabTitles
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

/**
 * The market's tab manager (the toolbar's tab button): tabs reordered by hand stay so, "Most
 * bookmarked" included, when the home page loads again, and the tab tapped there is shown.
 */
@RunWith(RobolectricTestRunner::class)
class MarketTabOrderTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun tabsReorderedByHandAreKeptAndTheTappedTabIsShown() {
        val main = api.startMainFromLauncher()
        val bookmarked = main.getString(R.string.tab_top_bookmarked)
        api.tabTitles(main, bookmarked)
        val manage = api.awaitMain { idleFor(100); main.findViewById<View>(R.id.toolbarTabManage)?.takeIf { it.isShown } }
        idleFor(600)
        manage.performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        val manager = Robolectric.buildActivity(TabManageActivity::class.java, intent).setup().get()
        val list = api.awaitMain { idleFor(100); manager.findViewById<RecyclerView>(R.id.list).takeIf { it.adapter != null } }

        // Edit mode on, the last tab moved first, edit mode off: the order is saved.
        idleFor(600)
        manager.findViewById<View>(R.id.editConfirmButton).performClick()
        val adapter = list.adapter as MarketTabAdapter
        adapter.onItemMove(adapter.itemCount - 1, 0)
        idleFor(600)
        manager.findViewById<View>(R.id.editConfirmButton).performClick()
        val order = adapter.buildFullTabList().map { it.id }
        assertEquals(order, PersistentConfig.getMarketTabItems("csgo").map { it.id })

        tap(findRow(list, bookmarked))
        assertTrue(manager.isFinishing)
        shadowOf(main).receiveResult(intent, shadowOf(manager).resultCode, shadowOf(manager).resultIntent)
        api.awaitMain { idleFor(100); selectedTab(main).takeIf { it == bookmarked } }

        // The home page loads again (its request, as a pull to refresh sends it): the order, "Most bookmarked" in it, stays.
        api.execute(HomePageRequest("csgo", main.resources))
        idleFor(500)
        assertEquals(order, PersistentConfig.getMarketTabItems("csgo").map { it.id })
        assertTrue(bookmarked in api.tabTitles(main, bookmarked))
    }

    private fun findRow(list: RecyclerView, title: String): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return findText(list, title)!!
    }

    /** Presses and releases [view] at once, as a tap. */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idleFor(100)
    }

    private fun selectedTab(main: Activity): String? =
        shownViews(main.window.decorView, TabItemView::class.java).firstOrNull { it.isSelected }?.textView?.text?.toString()

}
