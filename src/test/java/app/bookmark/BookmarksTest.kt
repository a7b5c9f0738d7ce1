/*
 * Robolectric tests of the bookmarks page against the test server. Each test seeds users,
 * articles, posts and bookmarks into the server state. It then reaches the page the way a user
 * does: main screen, Me tab, bookmarks entry. The started intent is captured and built into the
 * page by hand. Rows are found by text, and their order is read from the list's adapter positions.
 */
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
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.settlePagers
import com.netease.buff.topic.ui.TopicPostDetailActivity
import com.netease.buff.topic.ui.TopicPostDetailFragment
import com.netease.buff.widget.view.TabItemView
import app.listing.router.PostRouter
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
import server.SocialActionRoutes
import server.addArticle
import server.addPost
import server.addTopic
import server.news

/**
 * The Me tab's bookmarks entry opens the bookmarks page, whose articles tab lists the user's bookmarked articles of the game, last bookmarked
 * first; a post favourited on its page is bookmarked on the server and listed in the page's posts tab.
 */
@RunWith(RobolectricTestRunner::class)
class BookmarksTest {

    /**
     * Gives each test the server and its state, which the tests seed before any screen is built.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Signs out after each test so the next one starts without a session.
     */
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
        // Bookmarks map article id to bookmark time. The newer article gets now and the older one
        // a minute before, so the newer must come first. The dota2 article is bookmarked as well,
        // yet must not be listed under this game.
        state.news.bookmarks[user.id] = linkedMapOf(older.id to ServerState.now() - 60, newer.id to ServerState.now(), dota.id to ServerState.now())
        // Another user's bookmark must not show in this user's list.
        state.news.bookmarks[state.addUser("Other", "10000000077").id] = linkedMapOf(notMine.id to ServerState.now())

        val page = openBookmarksFromMeTab()

        val first = api.awaitText(page, newer.title)
        val second = api.awaitText(page, older.title)
        // Compares the adapter positions of the two rows, not their places on screen.
        assertEquals("last bookmarked first", true, position(first) < position(second))
        assertNull(findText(page, notMine.title))
        assertNull(findText(page, dota.title))
    }

    @Test
    fun aPostFavouritedOnItsPageIsListedInThePostsTab() {
        // The post, its topic and its writer are seeded before sign-in; the post page is then
        // opened directly with the router's intent.
        val post = api.state.addPost(api.state.addTopic("csgo", "Trading tips"), api.state.addUser("Writer", "10000000002"), "Sell at dawn")
        val user = api.signInApp()
        val postPage = Robolectric.buildActivity(TopicPostDetailActivity::class.java, PostRouter.postIntent(RuntimeEnvironment.getApplication(), post.id)).setup().get()
        api.awaitText(postPage, "Sell at dawn")

        (postPage.currentFragment as TopicPostDetailFragment).viewToolbarIcon2.performClick()
        // Favouriting goes through the server, so the test waits until the user's topic-post
        // bookmarks there contain the post before opening the bookmarks page.
        api.awaitMain { idleFor(50); SocialActionRoutes.bookmarks(api.state, user.id, SocialActionRoutes.TOPIC_POST)!!.takeIf { post.id in it } }

        val page = openBookmarksFromMeTab()
        var tab: android.view.View = api.awaitText(page, page.getString(R.string.bookmarks_tab_topic_posts))
        // The tab title is a text view nested inside the tab, so the loop climbs parents until the
        // TabItemView that takes the click.
        while (tab !is TabItemView) tab = tab.parent as android.view.View
        tab.performClick()
        api.awaitMain {
            // Pager pages are laid out side by side, so the post's text can exist on a page that
            // is not shown; the pagers are settled and the text counts only on the shown page.
            settlePagers(page.window.decorView)
            findText(page, "Sell at dawn")?.takeIf { onShownPage(it) }
        }
    }

    /** Opens the main screen, taps the Me tab and its bookmarks entry; starts the page the entry opens. */
    private fun openBookmarksFromMeTab(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainNavigator.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // Child 4 of the bottom navigation is the Me tab; the 1000 ms idle lets that tab show
        // before its bookmarks entry is looked up.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        idleFor(1000)
        main.findViewById<android.view.View>(R.id.bookmarks).performClick()
        // The entry only records the activity start under Robolectric, so the started intent is
        // polled for, checked to target BookmarksActivity, and then built into the page here.
        val intent = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        assertEquals(BookmarksActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(BookmarksActivity::class.java, intent).setup().get()
    }

    /**
     * The adapter position of the list row that holds the view, read from the RecyclerView that
     * row belongs to.
     */
    private fun position(view: android.view.View): Int = rowOf(view).let { (it.parent as RecyclerView).getChildAdapterPosition(it) }
}
