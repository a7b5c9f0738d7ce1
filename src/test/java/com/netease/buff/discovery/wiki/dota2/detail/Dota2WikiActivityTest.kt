package com.netease.buff.discovery.wiki.dota2.detail

import android.webkit.WebView
import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Dota 2 wiki's entry opens, for a signed-in user, the wiki's home, which shows the wiki's item page as the server serves it. */
@RunWith(RobolectricTestRunner::class)
class Dota2WikiActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun wikiEntryOpensTheWikisItemPage() {
        api.signInApp()
        val host = hostScreen()
        assertTrue(Entry(type = Entry.Type.DOTA2_WIKI.value).launch(host))
        val started = shadowOf(host).nextStartedActivity
        assertEquals(Dota2WikiActivity::class.java.name, started.component?.className)
        val wiki = Robolectric.buildActivity(Dota2WikiActivity::class.java, started).setup().get()

        val web = api.awaitMain { idleFor(100); shownViews(wiki.window.decorView, WebView::class.java).firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        assertEquals(ApiEndpoints.dota2ItemPage(), shadowOf(web).lastLoadedUrl)
        val page = OkHttpClient().newCall(Request.Builder().url(ApiEndpoints.dota2ItemPage()).build()).execute()
        assertTrue(page.body!!.string().contains("Inscribed Golden Moonfall"))
    }
}
