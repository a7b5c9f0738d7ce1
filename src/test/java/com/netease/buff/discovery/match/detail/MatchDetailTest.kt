/*
 * Seeds teams and matches in the fake server and opens match and event screens through the app's
 * own link and navigator entry points. The match tests sign in, build an ended 2 : 1 match with
 * endedMatch, and check the header, the selected tab, and the rating tab's players and average.
 * The event test checks the event's match list, then ranks players by average rating and teams on
 * a stats tab. rowTexts reads the text of a given view id from the visible rows of every
 * RecyclerView in the tab pages, so assertions see only rows that are laid out. tearDown signs out
 * after each test, so no signed-in user carries into the next one.
 */
package com.netease.buff.discovery.match.detail

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.listing.router.MatchNavigator
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.discovery.match.event.EventDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rating.request.PlayerRatingRequest
import server.MatchState
import server.addMatch
import server.addTeam
import server.matches
import ui.dialog.FormEncoder

/**
 * A match link opens the match's detail with the match from the server, and on its rating tab both
 * teams' players with the stars users gave them; an event lists its matches, and its stats rank its
 * players and teams.
 */
@RunWith(RobolectricTestRunner::class)
class MatchDetailTest {

    @get:Rule
    val api = ApiServerRule(keepPort = true)

    @After
    fun tearDown() = signOutApp()

    @Test
    fun matchLinkOpensTheMatchFromTheServer() {
        api.signInApp()
        val match = endedMatch()

        val screen = open(match, tab = null)

        api.awaitText(screen, "Natus Vincere")
        api.awaitText(screen, "Team Vitality")
        api.awaitText(screen, "2 : 1")
        // Without a tab param, the screen opens on its first page, at index 0.
        assertEquals(0, screen.viewPager.currentItem)
    }

    @Test
    fun ratingTabListsBothTeamsPlayersWithTheirRatings() {
        val user = api.signInApp()
        val match = endedMatch()
        // The user rates s1mple through the app's own request; another user rated him before.
        api.state.matches.ratingsOf(match.id, "s1mple")["someone else"] = 4
        // execute sends the request through the app's client, and OkResult means the server
        // accepted it. The server then holds 5 under the signed-in user's id.
        assertTrue(api.execute(PlayerRatingRequest(match.id, "s1mple", 5)) is OkResult)
        assertEquals(5, api.state.matches.ratingsOf(match.id, "s1mple")[user.id])

        val screen = open(match, tab = MatchDetailActivity.TAB_RATING)

        // The rating tab param selects the page at index 1.
        assertEquals(1, screen.viewPager.currentItem)
        // 4.5 is the average of the other user's 4 and this user's 5.
        listOf("s1mple", "electronic", "ZywOo", "apEX", "4.5").forEach { api.awaitText(screen, it) }
        // Players alternate left and right team, so each row pairs the two teams' players.
        assertEquals(listOf("s1mple", "ZywOo", "electronic", "apEX"), rowTexts(screen, R.id.playerName))
    }

    @Test
    fun eventListsItsMatchesAndItsStatsRankPlayersByRatingAndTeamsByWinRate() {
        // Passing eventId E1 also gives the match the event name Major, through endedMatch.
        val match = endedMatch(eventId = "E1")
        api.state.matches.ratingsOf(match.id, "ZywOo")["u1"] = 5
        api.state.matches.ratingsOf(match.id, "s1mple")["u1"] = 3
        api.state.matches.ratingsOf(match.id, "s1mple")["u2"] = 4
        // A second match of the same teams in event E2 must not appear in E1's list.
        api.state.addMatch(match.left, match.right, eventId = "E2")

        val host = hostScreen()
        MatchNavigator.openEventDetail(host, "E1")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(EventDetailActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(EventDetailActivity::class.java, intent).setup().get()

        // A row's teams view shows both names and both scores as one string.
        api.awaitText(screen, "Natus Vincere 2 1 Team Vitality")
        assertEquals(listOf("Natus Vincere 2 1 Team Vitality"), rowTexts(screen, R.id.teams))

        // Index 1 is the stats page, and setting currentItem switches to it directly.
        screen.viewPager.currentItem = 1

        api.awaitMain { idleFor(50); rowTexts(screen, R.id.statName).takeIf { it.isNotEmpty() } }
        // Players are ranked by average rating. One rating of 5 gives 5.0, and ratings of 3 and 4
        // give 3.5. The two players with no ratings are not listed.
        assertEquals(listOf("ZywOo", "s1mple"), rowTexts(screen, R.id.statName))
        assertEquals(listOf("5.0", "3.5"), rowTexts(screen, R.id.statValue))

        // The team tab switches the stats list to teams, and the wait ends once a team name shows.
        screen.findViewById<TextView>(R.id.teamTab).performClick()
        api.awaitMain { idleFor(50); rowTexts(screen, R.id.statName).takeIf { "Natus Vincere" in it } }
        // The left team won E1's only match, so it ranks first by win rate.
        assertEquals(listOf("Natus Vincere", "Team Vitality"), rowTexts(screen, R.id.statName))
    }

    /** NaVi beat Vitality 2 : 1. */
    private fun endedMatch(eventId: String? = null): MatchState.Match = api.state.addMatch(
        api.state.addTeam("Natus Vincere", "s1mple", "electronic"),
        api.state.addTeam("Team Vitality", "ZywOo", "apEX"),
        status = "ended", leftScore = "2", rightScore = "1", eventId = eventId, eventName = eventId?.let { "Major" },
    )

    /** Opens the `match` page for [match] as a link does, and starts the screen it leads to. */
    private fun open(match: MatchState.Match, tab: String?): MatchDetailActivity {
        val host = hostScreen()
        // listOfNotNull drops the tab pair when tab is null, so the link then carries only
        // match_id.
        val params = FormEncoder.toJson(listOfNotNull("match_id" to match.id, tab?.let { "tab" to it }).toMap())
        // The entry must be handled, and the screen is then built from the intent it recorded on
        // the host.
        assertTrue(EntryLauncher.launch(host, Entry(type = Entry.Type.MATCH.value, params = params)))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(MatchDetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MatchDetailActivity::class.java, intent).setup().get()
    }

    /** The texts of the [id] views in the shown rows of the tab pages' lists that have them, in order. */
    private fun rowTexts(screen: com.netease.buff.core.activity.tabs.TabsActivity, id: Int): List<String> {
        // Idles first, so pending layout and binding finish before rows are read.
        idleFor()
        // Keeps only the pager children that hold a view with this id. Pages the pager has not
        // created are not among its children.
        val page = screen.viewPager.let { pager ->
            (0 until pager.childCount).map { pager.getChildAt(it) }.filter { it.findViewById<TextView>(id) != null }
        }
        return page.flatMap { root ->
            val lists = mutableListOf<RecyclerView>()
            fun collect(v: android.view.View) {
                // Recursion stops at each RecyclerView it finds, so lists nested inside a list are
                // never searched on their own.
                if (v is RecyclerView) lists += v else if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
            }
            collect(root)
            // Rows are read in child order. Rows that are not VISIBLE, or that lack the id, are
            // skipped.
            lists.flatMap { list ->
                (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == android.view.View.VISIBLE }
                    .mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }
            }
        }
    }
}
