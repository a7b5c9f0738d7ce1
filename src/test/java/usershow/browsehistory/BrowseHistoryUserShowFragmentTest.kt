/*
 * Checks that a user show recorded as browsed appears in the browse history's user-show tab. The
 * author and the show are seeded on the fake server. The viewer signs in and records the visit
 * with the same request the show page sends. Then the history screen is built from its router
 * intent and its tab is tapped.
 */
package usershow.browsehistory

import android.view.View
import app.listing.router.BrowseHistoryRouter
import browsing.BrowsingHistoryRequest
import browsingmodel.BrowsingType
import com.netease.buff.R
import com.netease.buff.browse_history.ui.BrowseHistoryActivity
import com.netease.buff.core.network.OkResult
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.widget.view.TabItemView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.addUserShow

/** The browse history's user-shows tab lists the user shows the user viewed. */
@RunWith(RobolectricTestRunner::class)
class BrowseHistoryUserShowFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun aViewedUserShowShowsInItsTab() {
        val author = api.state.addUser("Author", "10000000002")
        val show = api.state.addUserShow(author, "csgo", "My knife", emptyList())
        api.signInApp("Viewer")
        // What the user-show page sends when it is opened.
        assertTrue(api.execute(BrowsingHistoryRequest(BrowsingType.USER_SHOW, show.id, "csgo")) is OkResult)

        val page = Robolectric.buildActivity(BrowseHistoryActivity::class.java, BrowseHistoryRouter.buildBrowseHistoryIntent(hostScreen())).setup().get()
        // awaitText returns the label's text view; the loop climbs its parents to the enclosing
        // TabItemView, whose click switches the tab.
        var tab: View = api.awaitText(page, page.getString(R.string.browse_history_tab_user_show))
        while (tab !is TabItemView) tab = tab.parent as View
        tab.performClick()

        // Each poll settles the pagers first. The show's title counts only on the shown page,
        // since a pager also lays out the pages beside it.
        api.awaitMain {
            settlePagers(page.window.decorView)
            findText(page, "My knife")?.takeIf { onShownPage(it) }
        }
    }
}
