/*
 * Checks that a snippet's page, opened through NewsRouter, heads it with a row showing its text
 * and pictures. Tapping a picture must start ImageGalleryActivity with every picture, in order,
 * starting at the tapped one. The gallery's arguments are read back from the "_arg" extra.
 */
package com.netease.buff.news.ui.view

import androidx.recyclerview.widget.RecyclerView
import app.listing.router.GridItemsPagerLaunchable
import com.netease.buff.R
import com.netease.buff.core.router.NewsRouter
import com.netease.buff.image.ui.activity.ImageGalleryActivity
import com.netease.buff.news.ui.activity.NewsDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import gallery.GalleryModels
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addArticle

/** A snippet's page heads it with its header: its text and its pictures, a tapped one opening the gallery on it. */
@RunWith(RobolectricTestRunner::class)
class SnippetHeaderViewTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun snippetPageShowsItsPicturesAndATapOpensTheGallery() {
        val pictures = listOf("https://static.example/p/1.png", "https://static.example/p/2.png")
        // The snippet gets two pictures, so the list has a second item to tap.
        val snippet = api.state.addArticle("Case drop today", type = "flash_news", pictures = pictures)
        val host = hostScreen()
        NewsRouter.open(host, snippet.id)
        val page = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitText(page, "Case drop today")
        // picsList is looked up inside snippetRow, not in the whole page.
        val list = page.findViewById<android.view.ViewGroup>(R.id.snippetRow).findViewById<RecyclerView>(R.id.picsList)
        // Polls in 50 ms steps until position 1 has a bound holder.
        val second = api.awaitMain { idleFor(50); list.findViewHolderForAdapterPosition(1) }
        assertEquals(2, list.adapter!!.itemCount)
        // Taps the second picture, so the gallery must open at index 1.
        second.itemView.findViewById<android.view.View>(R.id.picture).performClick()

        val gallery = shadowOf(page).nextStartedActivity
        assertEquals(ImageGalleryActivity::class.java.name, gallery.component?.className)
        val args = gallery.getSerializableExtra("_arg") as GridItemsPagerLaunchable.GalleryArgs
        // Each param's url must match the pictures list in the same order.
        assertEquals(pictures, args.params.map { (it as GalleryModels.EmojiPreviewParams).url })
        assertEquals(1, args.initPosition)
        assertEquals(snippet.id, args.showId)
    }
}
