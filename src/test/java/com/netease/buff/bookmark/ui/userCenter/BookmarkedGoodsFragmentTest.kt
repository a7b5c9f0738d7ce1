/*
 * Checks the goods tab of the bookmarks page against bookmarks seeded per user in the fake
 * server's state. Pages open through the bookmarks entry by openBookmarks, which the sell-orders
 * test in this package shares. Rows are compared by adapter position rather than child index.
 * Removal goes through a row's long-press menu, and the test then polls the server state and the
 * list in turn.
 */
package com.netease.buff.bookmark.ui.userCenter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.BookmarksActivity
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.tapMenuItem
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bookmarks page's goods tab lists the user's bookmarked goods of the game from the server, last bookmarked first, and a row's menu removes a bookmark on the server. */
@RunWith(RobolectricTestRunner::class)
class BookmarkedGoodsFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun goodsTabListsTheUsersBookmarkedGoodsOfTheGameLastFirst() {
        val user = api.signInApp()
        // Destructuring needs at least three seeded CS goods.
        val (ak, awp, glock) = api.state.goods.values.filter { it.game == "csgo" }
        val dota = api.state.goods.values.first { it.game == "dota2" }
        // Insertion order makes AWP the latest CS bookmark, so it should list above AK-47; the
        // dota item must be filtered out by game.
        api.state.bookmarks[user.id] = linkedSetOf(ak.id, awp.id, dota.id)
        // Another user's bookmark checks that the list is per user.
        api.state.bookmarks[api.state.addUser("Other", "10000000077").id] = linkedSetOf(glock.id)

        val page = api.openBookmarks("goods")

        val newer = api.awaitText(page, awp.name)
        val older = api.awaitText(page, ak.name)
        assertTrue("last bookmarked first", position(newer) < position(older))
        assertNull(findText(page, glock.name))
        assertNull(findText(page, dota.name))
    }

    @Test
    fun removingFromTheRowMenuRemovesTheBookmarkOnTheServer() {
        val user = api.signInApp()
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }
        api.state.bookmarks[user.id] = linkedSetOf(ak.id, awp.id)
        val page = api.openBookmarks("goods")
        api.awaitText(page, awp.name)

        // The long press on the AK-47 row opens its menu.
        rowOf(api.awaitText(page, ak.name)).performLongClick()
        idleFor(100)
        tapMenuItem(R.id.menu_remove)

        // First waits for the server to drop AK-47, then for the list to drop its row.
        api.awaitMain { idleFor(50); (api.state.bookmarks[user.id] == setOf(awp.id)).takeIf { it } }
        api.awaitMain { idleFor(50); (findText(page, ak.name) == null).takeIf { it } }
        assertEquals(awp.name, findText(page, awp.name)?.text?.toString())
    }

    /**
     * Adapter position of the row holding the view, which holds regardless of its child index.
     */
    private fun position(view: View): Int = rowOf(view).let { (it.parent as RecyclerView).getChildAdapterPosition(it) }
}

/** Opens the bookmarks page on [tab] through the `bookmarks` entry, as links and the user centre do. */
internal fun ApiServerRule.openBookmarks(tab: String): Activity {
    val host = hostScreen()
    // The tab goes into the entry params as the JSON field type.
    EntryLauncher.launch(host, Entry(type = Entry.Type.BOOKMARKS.value, params = """{"type":"$tab"}"""))
    val intent = shadowOf(host).nextStartedActivity
    // Fails with the actual class if the entry opened another screen.
    assertEquals(BookmarksActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(BookmarksActivity::class.java, intent).setup().get()
}
