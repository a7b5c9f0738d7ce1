/*
 * Robolectric tests that sign in against the test server, seed benefits into its state and open
 * the benefits screen with the intent MembershipRouter builds. They then wait for rows by their
 * text. Order is checked through the rows' adapter positions, and scrolling through which rows can
 * still be found.
 */
package app.benefits.ui

import androidx.recyclerview.widget.RecyclerView
import app.listing.router.MembershipRouter
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownTexts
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
import server.MembershipBenefit
import server.ServerState
import server.benefits

/** The benefits screen the price history's "View benefits" opens lists the user's benefits first, under their header, then the ones the user lacks, and scrolls to those. */
@RunWith(RobolectricTestRunner::class)
class MyBenefitsActivityTest {

    /**
     * Holds the server state that each test fills before the screen is built, so the screen's
     * first load already sees it.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Signs out after each test so a session never carries into the next one.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun ownedBenefitsComeBeforeTheOnesTheUserLacks() {
        val user = api.signInApp()
        api.state.benefits += MembershipBenefit("Longer price history", "A year of prices")
        // A grant an hour before now makes this benefit owned by the signed-in user; the first
        // benefit has no grant and stays lacked.
        api.state.benefits += MembershipBenefit("Lower listing fees", "One percent off").also { it.grantedAt[user.id] = ServerState.now() - 3600 }

        // As the price history's locked-range dialog opens it.
        val intent = MembershipRouter.getIntent(hostScreen(), MembershipRouter.Target.BENEFITS, true)
        val page = Robolectric.buildActivity(MyBenefitsActivity::class.java, intent).setup().get()

        val owned = api.awaitText(page, "Lower listing fees")
        val lacked = api.awaitText(page, "Longer price history")
        val ownedHeader = findText(page, page.getString(R.string.my_benefits_owned))!!
        val lackedHeader = findText(page, page.getString(R.string.my_benefits_unowned))!!
        val list = rowOf(owned).parent as RecyclerView
        // Adapter positions of the four rows, listed in the expected order: owned header, owned
        // benefit, lacked header, lacked benefit.
        val positions = listOf(ownedHeader, owned, lackedHeader, lacked).map { list.getChildAdapterPosition(rowOf(it)) }
        assertEquals(positions.sorted(), positions)
        // Once the order is sorted, a span of exactly 3 (for example positions 2, 3, 4, 5) means
        // the four rows sit next to each other with nothing between them.
        assertEquals(3, positions.last() - positions.first())
    }

    @Test
    fun viewBenefitsScrollsToTheOnesTheUserLacks() {
        val user = api.signInApp()
        // Fifteen owned rows come before the lacked one, so the lacked row is reached only by
        // scrolling.
        repeat(15) { i ->
            api.state.benefits += MembershipBenefit("Owned benefit $i", "Owned for a while").also { it.grantedAt[user.id] = ServerState.now() - 3600 }
        }
        api.state.benefits += MembershipBenefit("Longer price history", "A year of prices")

        val intent = MembershipRouter.getIntent(hostScreen(), MembershipRouter.Target.BENEFITS, true)
        val page = Robolectric.buildActivity(MyBenefitsActivity::class.java, intent).setup().get()
        // The screen scrolls once the rows are laid out, down to the unowned ones' header.
        try {
            // Idles 100 ms on each try so the scroll posted after layout can run, until the lacked
            // benefit's text is found.
            api.awaitMain { idleFor(100); findText(page, "Longer price history") }
        } catch (e: AssertionError) {
            // On failure the error lists every text on screen, which shows where the list stopped.
            throw AssertionError("the screen shows ${shownTexts(page.window.decorView)}", e)
        }
        // The first owned row must no longer be found, proving the list moved rather than showing
        // everything at once.
        assertNull(findText(page, "Owned benefit 0"))
    }
}
