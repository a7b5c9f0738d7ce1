/*
 * Starts MarketGoodsRelatedCollectionsActivity directly with an intent carrying RelatedGoodsArgs
 * for the first seeded AK-47 goods. It expects a single related container and taps that
 * container's list row. The tap must start MarketGoodsRelatedItemsActivity, which the test builds,
 * and its shown names must be the AK-47 and then the AWP goods. shown polls until the page shows
 * text views with a given id, and find gathers them.
 */
package com.netease.buff.csgo.collections.ui.relatedGoods

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.CollectionNavigator
import com.netease.buff.R
import com.netease.buff.core.CoreSettings
import com.netease.buff.testing.ApiServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A goods' related collections list the containers it comes in; a container opens the goods in it. */
@RunWith(RobolectricTestRunner::class)
class MarketGoodsRelatedCollectionsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun containerOfAGoodsListsItsGoods() {
        // first with startsWith picks the first seeded AK-47 and AWP goods; the last assertion
        // expects exactly these two, in that order.
        val ak = api.state.goods.values.first { it.name.startsWith("AK-47") }
        val awp = api.state.goods.values.first { it.name.startsWith("AWP") }
        val intent = Intent(RuntimeEnvironment.getApplication(), MarketGoodsRelatedCollectionsActivity::class.java)
            .putExtra(CoreSettings.ARG_KEY, CollectionNavigator.RelatedGoodsArgs(ak.id, ak.name))
        val collections = Robolectric.buildActivity(MarketGoodsRelatedCollectionsActivity::class.java, intent).setup().get()

        val container = shown(collections, R.id.goodsName).single()
        assertEquals("Operation Phoenix Weapon Case", container.text.toString())
        // Walks up the parents from the name until it reaches the view whose parent is a
        // RecyclerView, which is the row item, and clicks that. first throws if no such ancestor
        // exists.
        generateSequence(container as View) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        // Runs the looper's queued tasks so the click's navigation is recorded before
        // nextStartedActivity is read.
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(collections).nextStartedActivity
        assertEquals(MarketGoodsRelatedItemsActivity::class.java.name, next.component?.className)
        val items = Robolectric.buildActivity(MarketGoodsRelatedItemsActivity::class.java, next).setup().get()
        // shown stops waiting as soon as any name appears, so both names must already be listed,
        // in this order.
        assertEquals(listOf(ak.name, awp.name), shown(items, R.id.name).map { it.text.toString() })
    }

    /** The text views with [id] once the page's list has loaded. */
    private fun shown(page: android.app.Activity, id: Int): List<TextView> = api.awaitMain {
        // Each pass advances the main looper 100 ms, and an empty result becomes null so awaitMain
        // tries again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        find(page.window.decorView, id).takeIf { it.isNotEmpty() }
    }

    /**
     * Depth-first: a shown TextView with the id contributes itself, then each child of a ViewGroup
     * is searched in order, so the results follow layout order.
     */
    private fun find(root: View, id: Int): List<TextView> =
        listOfNotNull((root as? TextView)?.takeIf { it.id == id && it.isShown }) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { find(group.getChildAt(it), id) } } ?: emptyList())
}
