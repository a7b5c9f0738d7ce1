/*
 * Signs in, seeds a 2 : 1 match whose right team's player already has one rating of 4 from another
 * user, and opens the match detail on its rating tab through MatchNavigator. Tapping that player's
 * row starts the rating detail screen, which first shows the 4.0 average. Tapping the second star
 * sends a rating of 2, after which the average, the count, the lit stars and the still-open match
 * screen's rating tab all show the change. The match screen is kept alive so that its refresh can
 * be checked at the end.
 */
package com.netease.buff.discovery.match.detail

import android.widget.TextView
import app.listing.router.MatchNavigator
import com.netease.buff.R
import com.netease.buff.rating.StarRatingView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addMatch
import server.addTeam
import server.matches

/**
 * A player tapped on a match's rating tab opens the player's rating; the stars the user taps rate
 * the player on the server, and the new average shows there and on the rating tab.
 */
@RunWith(RobolectricTestRunner::class)
class MatchRatingDetailActivityTest {

    @get:Rule
    val api = ApiServerRule(keepPort = true)

    @After
    fun tearDown() = signOutApp()

    @Test
    fun tappedPlayerIsRatedWithTheTappedStars() {
        val user = api.signInApp()
        val match = api.state.addMatch(
            api.state.addTeam("Natus Vincere", "s1mple"), api.state.addTeam("Team Vitality", "ZywOo"),
            status = "ended", leftScore = "2", rightScore = "1",
        )
        // This one earlier rating makes the first average 4.0 and the later count 2.
        api.state.matches.ratingsOf(match.id, "ZywOo")["someone else"] = 4
        val host = hostScreen()
        MatchNavigator.openMatchDetail(host, id = match.id, tab = MatchDetailActivity.TAB_RATING)
        val matchScreen = Robolectric.buildActivity(MatchDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        rowOf(api.awaitText(matchScreen, "ZywOo")).performClick()
        val intent = shadowOf(matchScreen).nextStartedActivity
        assertEquals(MatchRatingDetailActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(MatchRatingDetailActivity::class.java, intent).setup().get()
        api.awaitText(screen, "4.0")

        val stars = screen.findViewById<StarRatingView>(R.id.ratingStars)
        // The stars are a RecyclerView. The holder at adapter position 1, the second star, is
        // polled until it is bound and then tapped, which gives a rating of 2.
        api.awaitMain { idleFor(50); stars.findViewHolderForAdapterPosition(1) }!!.itemView.performClick()

        // The new average is (4 + 2) / 2 = 3.0.
        api.awaitText(screen, "3.0")
        assertEquals(2, api.state.matches.ratingsOf(match.id, "ZywOo")[user.id])
        assertEquals("2", screen.findViewById<TextView>(R.id.ratingCount).text.toString())
        // Two stars stay lit, matching the tapped rating.
        assertEquals(2, stars.starLightUpCount)
        // The earlier match screen shows the new average without being reopened.
        api.awaitText(matchScreen, "3.0")
    }
}
