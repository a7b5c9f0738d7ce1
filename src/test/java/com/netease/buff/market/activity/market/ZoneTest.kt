package com.netease.buff.market.activity.market

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.entry.SplashActivity
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.widget.view.TabItemView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The market's "most bookmarked" zone tab lists the sell orders its zone names, most bookmarked first. */
@RunWith(RobolectricTestRunner::class)
class ZoneTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun mostBookmarkedZoneListsTheMostBookmarkedSellOrders() {
        val state = api.state
        val (awp, ak) = listOf("AWP | Asiimov (Battle-Scarred)", "AK-47 | Redline (Field-Tested)")
            .map { name -> state.onSale(state.goods.values.first { it.name == name }.id).first() }
        val fans = (1..3).map { state.addUser("Fan $it", "1000000002$it") }
        fans.forEach { state.sellOrderBookmarks.getOrPut(it.id) { mutableSetOf() } += awp.id }
        state.sellOrderBookmarks.getOrPut(fans[0].id) { mutableSetOf() } += ak.id

        val main = startFromLauncher()
        val tab = api.awaitMain { idle(100); tabs(main.window.decorView).firstOrNull { it.hasText(main.getString(R.string.tab_top_bookmarked)) } }
        tab.performClick()
        settlePagers(main.window.decorView)
        val cards = api.awaitMain { idle(100); cards(main.window.decorView).map { it.nameText }.takeIf { it.isNotEmpty() } }

        assertEquals(listOf(awp, ak).map { state.goods.getValue(it.goodsId).name }, cards.filter { it.isNotEmpty() }.distinct().take(2))
    }

    private fun startFromLauncher(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        val next = api.awaitMain { idle(200); shadowOf(splash).nextStartedActivity }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    private fun View.hasText(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
        else -> false
    }

    private fun tabs(view: View): List<TabItemView> = views(view, TabItemView::class.java)
    private fun cards(view: View): List<AssetView> = views(view, AssetView::class.java).filter { onShownPage(it) }

    /** Runs the pagers' scroll frames, as drawing does, so a page slide finishes. */
    private fun settlePagers(root: View) = repeat(20) {
        idle(50)
        views(root, ViewPager::class.java).forEach { it.computeScroll() }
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


    /** The shown views of [type] under [view]. */
    private fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        view.visibility != View.VISIBLE -> emptyList()
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
