package com.netease.buff.market.activity.market.tabManage

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import markettabs.FilterEvents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The market's tab manager lists the tabs of the market home, and a tab dragged to a new place there keeps it. */
@RunWith(RobolectricTestRunner::class)
class TabManageActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun draggedTabKeepsItsNewPlace() {
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        val before = titles(list)
        assertTrue("tabs shown: $before", before.size >= 2)

        // A long press turns on editing; a second long press picks the tab up, and moving it onto
        // its neighbour swaps them.
        press(list, 0, 700)
        assertEquals(screen.getString(R.string.complete), screen.findViewById<TextView>(R.id.editConfirmButton).text.toString())
        drag(list, from = 0, to = 1)
        screen.findViewById<View>(R.id.editConfirmButton).performClick()
        idle(100)

        val expected = listOf(before[1], before[0]) + before.drop(2)
        assertEquals(expected, titles(list))
        val stored = PersistentConfig.getMarketTabItems("csgo").map { it.name }
        assertEquals(expected, stored.filter { it in before })
        assertTrue(PersistentConfig.marketTabManualSort)
    }

    @Test
    fun tappedTabIsShownOnTheMarket() {
        val selected = mutableListOf<Int>()
        FilterEvents.register(object : FilterEvents.Listener {
            override fun onTabsChanged(targetTab: Int) {}
            override fun onSelectTab(targetTab: Int) { selected += targetTab }
            override fun onTabsUpdated() {}
        })
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        val second = titles(list)[1]

        press(list, 1, 50)
        idle(100)

        assertTrue(screen.isFinishing)
        val tabs = PersistentConfig.getMarketTabItems("csgo")
        assertEquals(second, tabs[selected.single()].name)
    }

    private fun open(): TabManageActivity {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(TabManageActivity::class.java, TabManageActivity.createIntent(app, null)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        api.awaitMain { idle(50); list.childCount.takeIf { it > 0 } }
        return screen
    }

    private fun titles(list: RecyclerView): List<String> {
        idle(50)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
    }

    /** Presses the title of the tab at [position] for [millis] and lets go. */
    private fun press(list: RecyclerView, position: Int, millis: Long) {
        val (x, y) = centre(list, position)
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(millis)
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle(50)
    }

    /** Holds the tab at [from] until the list picks it up, then moves it in steps onto the tab at [to]. */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        val (x0, y0) = centre(list, from)
        val (x1, y1) = centre(list, to)
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0))
        idle(700)
        // A little past the neighbour's centre, as the list swaps only once the tab has passed it.
        for (step in 1..14) {
            val x = x0 + (x1 - x0) * step / 10
            val y = y0 + (y1 - y0) * step / 10
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
            idle(20)
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x0 + (x1 - x0) * 1.4f, y0 + (y1 - y0) * 1.4f, 0))
        idle(500)
    }

    private fun centre(list: RecyclerView, position: Int): Pair<Float, Float> {
        val cell = list.findViewHolderForAdapterPosition(position)!!.itemView
        val title = cell.findViewById<View>(R.id.title)
        return (cell.left + title.left + title.width / 2f) to (cell.top + title.top + title.height / 2f)
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
