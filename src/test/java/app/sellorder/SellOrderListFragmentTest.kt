package app.sellorder

import android.graphics.Rect
import android.view.ViewGroup
import android.app.Activity
import com.netease.buff.widget.view.TabItemView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import app.market.steam.SteamAccountStore
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.addAuction

/** The store tab's shelf, for a user allowed auctions, has an auction tab listing the user's own open auctions. */
@RunWith(RobolectricTestRunner::class)
class SellOrderListFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun auctionTabListsTheUsersOpenAuctionsOnly() {
        val user = api.signInApp()
        api.state.userMeta[user.id] = mutableMapOf("allow_auction" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_AUCTION)
        val (mine, ended, others) = api.state.goods.values.filter { it.game == "csgo" }.take(3)
        api.state.addAuction(mine, user, "100.00", endsInSeconds = 3600)
        api.state.addAuction(ended, user, "50.00", endsInSeconds = -60)
        api.state.addAuction(others, api.state.users.values.first { it.id != user.id }, "20.00", endsInSeconds = 3600)

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        idleFor(600)
        // The shelf builds its tabs again once shown after the login; the tap goes to the tabs shown then.
        val shown = tapTabUntil(main, main.getString(R.string.text_auction)) { shownTexts(main.window.decorView).takeIf { mine.name in it } }
        assertFalse(ended.name in shown)
        assertFalse(others.name in shown)
    }

    @Test
    fun auctionTabNarrowsToTheSteamAccountPickedUnderItsSearchBar() {
        val user = api.signInApp(steamId = "76561198000000001")
        user.otherSteamIds += "76561198000000002"
        api.state.userMeta[user.id] = mutableMapOf("allow_auction" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_AUCTION)
        val (onFirst, onSecond) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        api.state.addAuction(onFirst, user, "100.00", endsInSeconds = 3600)
        api.state.addAuction(onSecond, user, "50.00", endsInSeconds = 3600, steamId = "76561198000000002")

        val main = api.startMainFromLauncher()
        // The start fetches the user again, and with it both Steam accounts.
        api.awaitMain { idleFor(100); SteamAccountStore.accounts.takeIf { it.size == 2 } }
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        idleFor(600)
        tapTabUntil(main, main.getString(R.string.text_auction)) { shownTexts(main.window.decorView).takeIf { onFirst.name in it && onSecond.name in it } }
        // The strip under the search bar offers all accounts, then each one ("Steam 0002" is the second, its picture in sight).
        val account = api.awaitMain { idleFor(100); findText(main, "Steam 0002")?.let { clickable(it) }?.takeIf { it.isShownWithSize() && onShownPage(it) && it.getGlobalVisibleRect(Rect()) } }
        account.performClick()
        api.awaitMain { idleFor(100); shownTexts(main.window.decorView).takeIf { onSecond.name in it && onFirst.name !in it } }
    }

    /** Taps the tab [title] on the shown page (the tabs may be built again meanwhile, so until [shows] gives non-null). */
    private fun <T : Any> tapTabUntil(main: Activity, title: String, shows: () -> T?): T = api.awaitMain {
        shownViews(main.window.decorView, TabItemView::class.java).firstOrNull { it.textView.text.toString() == title && onShownPage(it) }?.performClick()
        settlePagers(main.window.decorView)
        shows()
    }
}
