package com.netease.buff.image.ui.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.listing.router.GridItemsPagerLaunchable
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.widget.util.share.PictureSource
import gallery.GalleryModels
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The image gallery, opened by the gallery launcher, pages through the pictures starting at the
 * one asked for and closes on a tap; a picture that cannot be loaded is said so.
 */
@RunWith(RobolectricTestRunner::class)
class ImageGalleryActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun galleryStartsAtThePictureAskedForAndClosesOnATap() {
        val gallery = open(listOf("${api.baseUrl}/images/1.png", "${api.baseUrl}/images/2.png"), initPosition = 1)
        val pager = gallery.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)

        shownImage(pager).performClick()
        assertTrue(gallery.isFinishing)
    }

    @Test
    fun aPictureThatCannotBeLoadedIsSaidSo() {
        val gallery = open(listOf("${api.baseUrl}/images/missing.png"), initPosition = 0)
        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast() }
        assertEquals(gallery.getString(R.string.gallery_load_failed), ShadowToast.getTextOfLatestToast())
    }

    private fun open(urls: List<String>, initPosition: Int): ImageGalleryActivity {
        val host = hostScreen()
        GridItemsPagerLaunchable.launch(host, urls.map { GalleryModels.EmojiPreviewParams(it) }, initPosition, source = PictureSource.ITEM)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ImageGalleryActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ImageGalleryActivity::class.java, intent).setup().get()
    }

    /** The picture of the page the pager shows (each page is tagged with its position). */
    private fun shownImage(pager: ViewPager): View =
        (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.tag == pager.currentItem }.findViewById(R.id.image)
}
