package app.bookmark

import android.app.Activity
import android.view.ViewGroup
import app.listing.router.MainNavigator
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ServerState
import server.addArticle
import server.news

/** The Me tab's bookmarks entry opens the bookmarks page, whose articles tab lists the user's bookmarked articles of the game, last bookmarked first. */
@RunWith(RobolectricTestRunner::class)
class BookmarksTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun meTabBookmarksListTheUsersBookmarkedArticlesLastFirst() {
        val user = api.signInApp()
        val state = api.state
        val older = state.addArticle("Sticker capsule prices rise")
        val newer = state.addArticle("Major finals recap")
        val notMine = state.addArticle("Case drop changes")
        val dota = state.addArticle("New hero arcana", game = "dota2")
        state.news.bookmarks[user.id] = linkedMapOf(older.id to ServerState.now() - 60, newer.id to ServerState.now(), dota.id to ServerState.now())
        state.news.bookmarks[state.addUser("Other", "10000000077").id] = linkedMapOf(notMine.id to ServerState.now())

        val page = openBookmarksFromMeTab()

        val first = api.awaitText(page, newer.title)
        val second = api.awaitText(page, older.title)
        assertEquals("last bookmarked first", true, position(first) < position(second))
        assertNull(findText(page, notMine.title))
        assertNull(findText(page, dota.title))
    }

    /** Opens the main screen, taps the Me tab and its bookmarks entry; starts the page the entry opens. */
    private fun openBookmarksFromMeTab(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainNavigator.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        idleFor(1000)
        main.findViewById<android.view.View>(R.id.bookmarks).performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        assertEquals(BookmarksActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(BookmarksActivity::class.java, intent).setup().get()
    }

    private fun position(view: android.view.View): Int = rowOf(view).let { (it.parent as RecyclerView).getChildAdapterPosition(it) }
}
