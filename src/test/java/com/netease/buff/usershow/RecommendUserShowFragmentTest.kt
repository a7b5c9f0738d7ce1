/*
 * Seeds one user show per game, starts the main screen and switches to the discovery tab. It keeps
 * looking for the player-show tab until that tab's page shows the csgo show. A failed wait is
 * rethrown with the texts on screen, and the dota2 show must stay absent.
 */
package com.netease.buff.usershow

import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.widget.view.TabItemView
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.addUserShow

/** The discovery tab's player-show page lists the user shows of the current game, from the server. */
@RunWith(RobolectricTestRunner::class)
class RecommendUserShowFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun playerShowPageListsTheGamesShows() {
        val author = api.state.addUser("Collector", "10000000003")
        val rifle = api.state.addGoods("csgo", "AK-47 | Redline")
        val hero = api.state.addGoods("dota2", "Arcana")
        api.state.addUserShow(author, "csgo", "Redline at dusk", listOf(rifle.id))
        api.state.addUserShow(author, "dota2", "Arcana glow", listOf(hero.id))

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(1).performClick()
        idleFor(600)
        val root = main.window.decorView
        val title = main.getString(R.string.userShow_listTitle)
        try {
            api.awaitMain {
                // Each round taps the tab with that title, but only if it is on the shown pager
                // page. It then settles the pagers and returns the show's text view, or null to
                // keep waiting.
                shownViews(root, TabItemView::class.java).firstOrNull { it.textView.text.toString() == title && onShownPage(it) }?.performClick()
                settlePagers(root)
                findText(root, "Redline at dusk")
            }
        } catch (e: AssertionError) {
            // The new AssertionError keeps the original as its cause and adds the texts the screen
            // held when the wait gave up.
            throw AssertionError("the screen shows ${shownTexts(root)}", e)
        }
        // The dota2 show is of another game than the current one, so it must not be listed.
        assertNull(findText(root, "Arcana glow"))
    }
}
