package com.netease.buff.market.filters.ui.sticker

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filter.ui2.TagSearchFragment
import com.netease.buff.R
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.TaggedItem
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sticker picker takes at most five stickers: a sixth pick is refused, and Confirm hands the five picked back and closes the picker. */
@RunWith(RobolectricTestRunner::class)
class StickerPickerActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun forgetConfig() = FilterHelper.clearConfigCache()

    @Test
    fun aSixthStickerIsRefusedAndConfirmHandsBackTheFive() {
        // Clicks count once the screens' click debounce (half a second of uptime) has passed.
        idleFor(1000)
        var handedBack: Map<Int, TaggedItem?>? = null
        val host = hostScreen()
        // As the sticker filter's empty slot opens it: free positions, nothing chosen yet.
        StickerPickerActivity.launch(host, "csgo", null, false, null, { handedBack = it })
        val picker = Robolectric.buildActivity(StickerPickerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitMain { idleFor(100); itemNames(picker).takeIf { it.isNotEmpty() } }

        val names = pickItems(picker, 6)
        assertEquals(6, names.size)
        val count = picker.findViewById<TextView>(R.id.chosenCount).text.toString()
        assertTrue(count, count.endsWith("5 / 5"))

        idleFor(600)
        picker.findViewById<View>(R.id.confirm).performClick()
        idleFor(500)
        assertTrue(picker.isFinishing)
        assertEquals(names.take(5), handedBack!!.values.filterNotNull().map { it.name })
    }

    @Test
    fun theWindowKeepsDrawingWhileAPickedStickersImageLoads() {
        idleFor(1000)
        val host = hostScreen()
        StickerPickerActivity.launch(host, "csgo", null, false, null, {})
        val picker = Robolectric.buildActivity(StickerPickerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitMain { idleFor(100); itemNames(picker).takeIf { it.isNotEmpty() } }

        assertEquals(1, pickItems(picker, 1).size)
        // The sticker's image is still on its way: the next frame draws, it is not cancelled.
        assertFalse(picker.window.decorView.viewTreeObserver.dispatchOnPreDraw())
    }

    private fun itemNames(picker: StickerPickerActivity): List<TextView> =
        shownViews(picker.findViewById(R.id.items), TextView::class.java).filter { it.id == R.id.name }

    /** Taps the first [count] items of the list, scrolling each into view; gives their names. */
    private fun pickItems(picker: StickerPickerActivity, count: Int): List<String> {
        val list = shownViews(picker.findViewById(R.id.items), RecyclerView::class.java).first()
        return (0 until list.adapter!!.itemCount).asSequence().mapNotNull { position ->
            list.scrollToPosition(position)
            idleFor(100)
            (list.findViewHolderForAdapterPosition(position) as? TagSearchFragment.TagItemViewHolder)?.let {
                it.itemView.performClick()
                idleFor(100)
                it.binding.name.text.toString()
            }
        }.take(count).toList()
    }
}
