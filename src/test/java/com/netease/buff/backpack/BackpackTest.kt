/*
 * Exercises the backpack page inside the main screen's inventory area. Goods owners, backpack
 * items and the buff_backpack_switch user meta for csgo are written straight into api.state, and
 * then the main screen is started as if from the launcher. Every test that opens the page reaches
 * it the same way: the third bottom-navigation entry, then the tab whose text is the
 * title_store_content string, then settlePagers and a wait for cards. From there, tests select a
 * card and drive the selection bar's Retrieve or Sell flow through dialogs, or search, switch the
 * game away and back, and sort by price. One test only syncs switches. The private helpers find
 * tabs, the search bar, dialog buttons and the single BackpackFragment.
 */
package com.netease.buff.backpack

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.view.ViewGroup
import android.widget.TextView
import app.listing.router.ListingCreationRouter
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.widget.view.TabItemView
import features.AppFeatureFlags
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.switchGame
import com.netease.buff.testing.syncSwitches
import com.netease.buff.text_search.activity.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ServerState
import server.marketPrice

/**
 * The main screen's backpack page shows the signed-in user's items of the current game; a tapped
 * item is selected, then retrieved to Steam in a trade offer or sold through the listing screen.
 * Given a new view by a game switch and back, it sorts by Price over all its items, not those of an earlier search.
 * Its tab, remade by the switch and back, counts the items.
 */
@RunWith(RobolectricTestRunner::class)
class BackpackTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun backpackTabShowsTheUsersItemsAndSelectsOne() {
        // The key of this user's server session is found by its value and handed to the app's
        // store together with the user id.
        val user = api.signIn()
        AppFeatureFlags.store.notifyLogin(user.id, api.state.sessions.entries.first { it.value == user.id }.key)
        // Two CS items and one Dota 2 item go in, so the assertion on names shows that the page
        // keeps to the current game.
        val csgo = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        val dota2 = api.state.goods.values.first { it.game == "dota2" }
        for (goods in csgo + dota2) {
            val item = ServerState.BackpackItem(api.state.newId("P"), user.id, goods.id, api.state.newId("A"))
            api.state.backpack[item.id] = item
        }

        // The backpack is switched on for this user in CS (the user meta the main screen syncs).
        api.state.userMeta[user.id] = mutableMapOf("buff_backpack_switch" to mapOf("csgo" to true))

        val main = api.startMainFromLauncher()
        // The test relies on the inventory entry being the third child of the bottom bar.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        // Tabs are matched by their text, resolved through getString, rather than by position;
        // hasText searches all descendants of each tab.
        val backpackTab = api.awaitMain { idleFor(100); tabs(main.window.decorView).firstOrNull { it.hasText(main.getString(R.string.title_store_content)) } }
        backpackTab.performClick()
        settlePagers(main.window.decorView)
        val cards = api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.isNotEmpty() } }
        // Only the two csgo names are expected, so the dota2 item must not show.
        assertEquals(csgo.map { it.name }.toSet(), cards.map { it.nameText }.toSet())

        cards[0].performClick()
        idleFor(500)
        // The same card object is read after idling, so its checked flag reflects the tap.
        assertTrue(cards[0].checked)
    }

    @Test
    fun aSelectedItemIsRetrievedToSteamInOneTrade() {
        val user = api.signInApp()
        // Two CS items: items[0] is selected and retrieved, and items[1] must stay.
        val items = backpackItems(user)
        val main = openBackpackAndSelect(user, items[0])

        backpack(main).viewSelectionBar.findViewById<View>(R.id.retrieveButton).performClick()
        // The positive button of the first dialog confirms; the test then expects the next dialog
        // to ask for a Steam trade URL.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor()
        val urlDialog = ShadowDialog.getLatestDialog()
        // single() requires exactly one shown EditText in that dialog.
        shownViews(urlDialog.window!!.decorView, EditText::class.java).single().setText("https://steamcommunity.com/tradeoffer/new/?partner=1&token=abc")
        button(urlDialog, DialogInterface.BUTTON_POSITIVE).performClick()

        // The wait ends when the server has recorded a trade for this user, whatever the screen
        // shows.
        val trade = api.awaitMain { idleFor(100); api.state.trades.values.firstOrNull { it.userId == user.id } }
        // Type "2" with one (goodsId, assetId) pair: only the selected item goes into the trade.
        assertEquals("2" to listOf(items[0].goodsId to items[0].assetId), trade.type to trade.items)
        // The retrieved item leaves the server backpack, so only items[1] is left.
        assertEquals(setOf(items[1].id), api.state.backpack.values.filter { it.ownerId == user.id }.map { it.id }.toSet())
    }

    @Test
    fun aSelectedItemIsSoldThroughTheListingScreen() {
        val user = api.signInApp()
        val items = backpackItems(user)
        val main = openBackpackAndSelect(user, items[1])

        // The backpack's Sell (the inventory page beside it has one of its own).
        backpack(main).viewSelectionBar.findViewById<View>(R.id.sellButton).performClick()
        idleFor()
        // The auto-sell notice, when the launch config has one.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { button(it, DialogInterface.BUTTON_POSITIVE).performClick() }

        // If no screen opens, awaitMain's AssertionError is rethrown with the latest toast, the
        // latest dialog, the selling item count and whether listing data exists, and the original
        // error is kept as the cause.
        val listing = try {
            api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        } catch (e: AssertionError) {
            throw AssertionError("nothing opened; toast ${ShadowToast.getTextOfLatestToast()}, dialog ${ShadowDialog.getLatestDialog()?.let { it.javaClass.name + " " + it.isShowing }}, " +
                "selling data ${ListingCreationRouter.sellingData?.items?.size} listing data ${ListingCreationRouter.listingCreationData != null}", e)
        }
        // The class name doubles as the failure message; only the package prefix is checked, so
        // any screen in listing creation ui passes.
        assertTrue(listing.component!!.className, listing.component!!.className.startsWith("com.netease.buff.listing.creation.ui."))
    }

    /** Two CS items in [user]'s backpack. */
    private fun backpackItems(user: ServerState.User): List<ServerState.BackpackItem> =
        api.state.goods.values.filter { it.game == "csgo" }.take(2).map { goods ->
            ServerState.BackpackItem(api.state.newId("P"), user.id, goods.id, api.state.newId("A")).also { api.state.backpack[it.id] = it }
        }

    /** The main screen on the backpack page of the inventory tab (switched on for [user] in CS), with [item] tapped. */
    private fun openBackpackAndSelect(user: ServerState.User, item: ServerState.BackpackItem): MainActivity {
        // The same CS switch as in the first test is seeded before the main screen starts.
        api.state.userMeta[user.id] = mutableMapOf("buff_backpack_switch" to mapOf("csgo" to true))
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        api.awaitMain { idleFor(100); tabs(main.window.decorView).firstOrNull { it.hasText(main.getString(R.string.title_store_content)) } }.performClick()
        settlePagers(main.window.decorView)
        // The card is matched by the name of its goods, since cards expose a name and not an id.
        val card = api.awaitMain { idleFor(100); shownCards(main.window.decorView).firstOrNull { it.nameText == api.state.goods.getValue(item.goodsId).name } }
        card.performClick()
        idleFor(600)
        return main
    }

    /**
     * Only one level of child fragments is searched, and single() fails when there is no backpack
     * fragment or more than one.
     */
    private fun backpack(main: MainActivity): BackpackFragment =
        main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<BackpackFragment>().single()

    /**
     * The dialog may be an AppCompat or a platform AlertDialog; any other dialog class fails the
     * cast.
     */
    private fun button(dialog: Dialog, which: Int): View =
        (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(which) ?: (dialog as android.app.AlertDialog).getButton(which)

    @Test
    fun anotherScreensSyncOfItsOwnSwitchesKeepsTheBackpackOn() {
        val user = api.signInApp()
        // Two keys are seeded, and allow_bundle_inventory for csgo is false.
        api.state.userMeta[user.id] = mutableMapOf("buff_backpack_switch" to mapOf("csgo" to true), "allow_bundle_inventory" to mapOf("csgo" to false))
        // The first sync asks for the backpack key only, which loads csgo = true into the store.
        api.syncSwitches(SwitchSettings.Key.BACKPACK_ENABLED)

        // The store tab's permission check asks for its own switches only.
        api.syncSwitches(SwitchSettings.Key.ALLOW_PACKAGE_DEAL, SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM, SwitchSettings.Key.ALLOW_RENT_LISTING)

        assertEquals(true, UserInfoConfigStore.backpackEnabledConfig["csgo"])
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun theBackpackAfterAGameSwitchAndBackSortsByPriceOverAllItsCards() {
        val user = api.signInApp()
        // Three CS items of different prices, the dearest first.
        val goods = api.state.goods.values.filter { it.game == "csgo" && api.state.marketPrice(it.id) != null }
            .distinctBy { api.state.marketPrice(it.id) }.take(3).sortedByDescending { api.state.marketPrice(it.id) }
        goods.forEach { ServerState.BackpackItem(api.state.newId("P"), user.id, it.id, api.state.newId("A")).also { item -> api.state.backpack[item.id] = item } }
        api.state.userMeta[user.id] = mutableMapOf("buff_backpack_switch" to mapOf("csgo" to true))
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        api.awaitMain { idleFor(100); tabs(main.window.decorView).firstOrNull { it.hasText(main.getString(R.string.title_store_content)) } }.performClick()
        settlePagers(main.window.decorView)
        // The wait ends only when all three cards show.
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == 3 } }

        idleFor(600)
        searchBar(main).findViewById<View>(R.id.searchEditText).performClick()
        // Tapping the search field starts SearchActivity, which is built from the intent that main
        // recorded.
        val search = Robolectric.buildActivity(SearchActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
        // Searching for the dearest item's name narrows the page.
        search.findViewById<EditText>(R.id.editText).apply { setText(goods[0].name) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The single card found is kept so the next wait can see it detached.
        val found = api.awaitMain { idleFor(100); shownCards(main.window.decorView).singleOrNull() }
        switchGame(main, "Dota 2")
        // The found card leaving the window shows that the game switch tore down the page's view.
        api.awaitMain { idleFor(100); found.isAttachedToWindow.takeIf { !it } }
        switchGame(main, "CS2")
        // The tab is looked up again because the switch remade it.
        val backpackTab = api.awaitMain { idleFor(100); tabs(main.window.decorView).firstOrNull { it.hasText(main.getString(R.string.title_store_content)) } }
        backpackTab.performClick()
        settlePagers(main.window.decorView)
        // Back on CS2 with no sort, all three cards must show in seeded order, dearest first,
        // instead of the one card the search found.
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).map { it.nameText }.takeIf { it == goods.map { g -> g.name } } }
        // The remade Backpack tab counts the three CS items.
        api.awaitMain { idleFor(100); backpackTab.newIndicator.takeIf { it.visibility == View.VISIBLE && it.text.toString() == "3" } }

        idleFor(600)
        searchBar(main).findViewById<View>(R.id.tertiaryIcon).performClick()
        // The cheapest first, which is the reverse of the seeded order.
        val byPrice = goods.reversed().map { it.name }
        // Sorted by price (one card is sorted too): all three cards, the cheapest first.
        val shown = api.awaitMain { idleFor(100); shownCards(main.window.decorView).map { it.nameText }.takeIf { it.isNotEmpty() && byPrice.containsAll(it) && it == byPrice.filter { name -> name in it } } }
        // The final assertion needs all three names, not just an ordered subset.
        assertEquals(byPrice, shown)
    }

    /** The search bar on the shown page. */
    private fun searchBar(main: MainActivity): SearchView =
        api.awaitMain { idleFor(100); shownViews(main.window.decorView, SearchView::class.java).firstOrNull { it.isShown && onShownPage(it) } }

    private fun tabs(view: View): List<TabItemView> = shownViews(view, TabItemView::class.java)

    /**
     * True when this view, or any descendant reached by recursion through ViewGroups, is a
     * TextView whose text equals the given text; every other view gives false.
     */
    private fun View.hasText(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
        else -> false
    }

}
