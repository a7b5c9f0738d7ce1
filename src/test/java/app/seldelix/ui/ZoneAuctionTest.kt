/*
 * Tests the market's urgent-sale tab against the test API server. Each test seeds auctions whose
 * end times are relative to now, plus per-user followed sets, in the server's auction zone. Each
 * test signs in and syncs the auction switch first. It then starts the main screen from the
 * launcher, taps the tab found by its text, and settles the pagers before reading cards. The
 * private helpers walk the main window's view tree; hasText matches a TextView with exactly the
 * given text anywhere in a view's subtree.
 */
package app.seldelix.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.network.OkResult
import com.netease.buff.entry.MainActivity
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.widget.view.TabItemView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ServerState
import server.addAuction
import server.auctionZone

/**
 * The market's urgent-sale tab (the auction zone), open to users the server allows auctions,
 * lists the open auctions ending soonest first (a tapped one opens its item's page), and on its
 * "followed" tab those the user follows; its sort menu offers the sorts the server names.
 */
@RunWith(RobolectricTestRunner::class)
class ZoneAuctionTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun urgentSaleTabListsTheAuctionsEndingSoonestFirst() {
        val user = signInAllowedAuctions()
        // The two named goods, then a third goods of the same game that is neither of them.
        val (awp, ak, ended) = goods()
        // Any user but the signed-in one, so none of these auctions is the user's own.
        val seller = sellerOtherThan(user)
        api.state.addAuction(awp, seller, "100.00", endsInSeconds = 7200)
        api.state.addAuction(ak, seller, "20.00", endsInSeconds = 600)
        // Ended a minute ago, so it must not be listed; of the open ones, the 600-second auction
        // ends before the 7200-second one.
        api.state.addAuction(ended, seller, "50.00", endsInSeconds = -60)

        val main = openUrgentSaleTab()

        // Names in shown order: soonest end first, and the ended auction absent.
        assertEquals(listOf(ak.name, awp.name), cardNames(main))
        // A tapped row opens its item's page.
        idleFor(1000)
        shownCards(main.window.decorView).first { it.nameText == ak.name }.performClick()
        idleFor()
        assertEquals(GoodsDetailActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun followedTabListsOnlyTheAuctionsTheUserFollows() {
        val user = signInAllowedAuctions()
        val (awp, ak, other) = goods()
        val seller = sellerOtherThan(user)
        // The two auctions the user follows; their order ids become the user's followed set.
        val followed = listOf(api.state.addAuction(awp, seller, "100.00", endsInSeconds = 7200), api.state.addAuction(ak, seller, "20.00", endsInSeconds = 600))
        api.state.addAuction(other, seller, "50.00", endsInSeconds = 300)
        api.state.auctionZone.followed[user.id] = followed.map { it.order.id }.toMutableSet()
        // Another user's followed set, holding an auction key, must not show up on this user's
        // followed tab.
        api.state.auctionZone.followed[seller.id] = mutableSetOf(api.state.auctionZone.auctions.keys.last())

        val main = openUrgentSaleTab()
        tab(main, main.getString(R.string.zone_auction_tab_followed)).performClick()
        // The zone's own pager sits inside the market's: run the scroll frames of both.
        repeat(20) { idleFor(50); pagers(main.window.decorView).forEach { it.computeScroll() } }

        // Only the two followed auctions, still soonest end first: the 600-second one before the
        // 7200-second one.
        api.awaitMain { idleFor(100); cardNames(main).takeIf { it == listOf(ak.name, awp.name) } }
    }

    @Test
    fun sortMenuListsTheSortsTheServerNames() {
        signInAllowedAuctions()
        // Server-side sort keys for the game, in the order the menu should list their labels.
        api.state.auctionZone.sortKeys["csgo"] = listOf("bid_count.desc", "price.asc")

        val main = api.startMainFromLauncher()
        // The app fetches the filter config as it starts.
        api.awaitMain { idleFor(100); FilterHelper.configFor("csgo") }
        // Tapped only after the filter config for the game is loaded.
        tab(main, main.getString(R.string.urgent_sale)).performClick()
        settlePagers(main.window.decorView)
        val sort = api.awaitMain { idleFor(100); shownViews(main.window.decorView, TextView::class.java).firstOrNull { it.id == R.id.toolbarFilterDropDownIcon && it.isShownWithSize() } }
        sort.performClick()
        idleFor()

        // The sort menu is a popup window, so it is read from the application's shadow rather than
        // from the activity's views.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // bid_count.desc must show as the first label and price.asc as the second.
        assertEquals(listOf("Most bids", "Price: low to high"), shownTexts(menu.contentView))
    }

    /** A signed-in user whom the server allows auctions in CS, as the sync of an earlier start stored it. */
    private fun signInAllowedAuctions(): ServerState.User {
        val user = api.signInApp()
        // The auction switch is stored in the user meta per game key.
        api.state.userMeta[user.id] = mutableMapOf("allow_auction" to mapOf("csgo" to true))
        var synced: Any? = null
        // An unconfined dispatcher starts the sync on the calling thread; synced stays null until
        // the sync returns, and awaitMain waits for that.
        CoroutineScope(Dispatchers.Unconfined).launch { synced = SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_AUCTION) }
        // Any result other than an OkResult fails here, before any view is looked up.
        assertEquals(OkResult::class, api.awaitMain { synced }::class)
        return user
    }

    private fun goods(): List<ServerState.Goods> {
        // Looked up by exact name, so the seeded goods must include both; first throws otherwise.
        val named = listOf("AWP | Asiimov (Battle-Scarred)", "AK-47 | Redline (Field-Tested)").map { name -> api.state.goods.values.first { it.name == name } }
        // The third goods is of the same game and never one of the two named ones.
        return named + api.state.goods.values.first { it.game == "csgo" && it !in named }
    }

    /**
     * first throws if the server holds no user other than the signed-in one.
     */
    private fun sellerOtherThan(user: ServerState.User) = api.state.users.values.first { it.id != user.id }

    /** Starts the app and taps the market's urgent-sale tab. */
    private fun openUrgentSaleTab(): MainActivity {
        val main = api.startMainFromLauncher()
        tab(main, main.getString(R.string.urgent_sale)).performClick()
        settlePagers(main.window.decorView)
        return main
    }

    private fun tab(main: MainActivity, text: String): TabItemView =
        api.awaitMain { idleFor(100); shownViews(main.window.decorView, TabItemView::class.java).firstOrNull { it.hasText(text) } }

    private fun cardNames(main: MainActivity): List<String> =
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).map { it.nameText }.filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() } }

    /** The pagers under [view], nested ones included. */
    private fun pagers(view: View): List<ViewPager> =
        (if (view is ViewPager) listOf(view) else emptyList()) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { pagers(group.getChildAt(it)) } } ?: emptyList())

    /**
     * A TextView matches on its exact text, a ViewGroup matches if any descendant does, and any
     * other view never matches.
     */
    private fun View.hasText(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
        else -> false
    }
}
