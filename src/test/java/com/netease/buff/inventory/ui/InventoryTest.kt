/*
 * Drives the inventory tab under Robolectric against the fake API server held by ApiServerRule.
 * Each test seeds the server state (user, Steam assets, user meta, sell orders) and opens the main
 * screen on the tab. It then acts through views found on screen and checks the next started
 * activity, the texts shown or a card's tag. Waiting is done by repeated api.awaitMain rounds with
 * short idleFor steps, and a failed wait is rethrown with the texts on screen so the cause can be
 * read. The tear-down clears the filter config cache and signs out, so one test's state does not
 * reach the next.
 */
package com.netease.buff.inventory.ui

import android.view.View
import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.entry.MainActivity
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.filters.ui.FilterActivity
import com.netease.buff.market.filters.ui.sticker.StickerFilterView
import com.netease.buff.market.filters.ui.sticker.StickerPickerActivity
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.pickFoldMode
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState
import server.addSteamAsset
import server.marketPrice

/**
 * The inventory page of the main screen's inventory tab: its search bar narrows the user's Steam
 * items, a tapped item is selected and the selection bar's Sell button opens the listing; a sticker picked in the search
 * bar's filters keeps the items carrying it; the header sums the items' market prices. A long press on a listed item's cell opens
 * its listing; a folded stack's card counts it.
 */
@RunWith(RobolectricTestRunner::class)
class InventoryTest {

    /**
     * Holds the server state that every test and helper here seeds and reads.
     */
    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // The config cache is held on FilterHelper itself, not on an activity, so it would carry a
        // previous test's filter config into the next one.
        FilterHelper.clearConfigCache()
        // Signing out last leaves the app signed out for the next test's signInApp.
        signOutApp()
    }

    @Test
    fun theInventoryIsSearchedAndAnItemSelectedForSale() {
        val user = api.signInApp()
        // Bundle sales allowed: the selection bar holds its five views (Sell, Auction, Sell as package, select page, count).
        api.state.userMeta[user.id] = mutableMapOf("allow_bundle_inventory" to mapOf("csgo" to true))
        // csgo() returns the goods in a fixed order, so the destructuring always gives Redline
        // first and Asiimov second.
        val (redline, asiimov) = csgo()
        api.state.addSteamAsset(user, redline)
        api.state.addSteamAsset(user, asiimov)
        val main = openInventory()

        searchBar(main).search("Redline", null)
        // The block yields null until the shown card names are exactly Redline's alone, so the
        // wait holds through a slow load and through an unfiltered list; single() then takes that
        // one card.
        val card = api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { cards -> cards.map { it.nameText.toString() } == listOf(redline.name) }?.single() }
        // A pause before the tap, longer than the half-second gap within which taps are dropped,
        // as the fold test notes.
        idleFor(1000)
        card.iconView.performClick()
        // Gives the selection bar time to show after the item is picked.
        idleFor(600)
        // The selection bar's Sell, found by its label as a user finds it.
        val sell = shownWithSize { findText(main, main.getString(R.string.selection_sell))?.takeIf { it.id == R.id.sellButton } }
        clickable(sell).performClick()

        val listing = try {
            // Only the next activity that main starts is read; null keeps the wait going.
            api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        } catch (e: AssertionError) {
            // The rethrow adds the texts on screen, so a failure shows what the user would see
            // instead of the Sell result.
            throw AssertionError("nothing opened; the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        // Only the package is checked, so either listing creation screen in that package passes.
        assertTrue(listing.component!!.className, listing.component!!.className.startsWith("com.netease.buff.listing.creation.ui."))
    }

    @Test
    fun aStickerPickedInTheFiltersNarrowsTheInventory() {
        val user = api.signInApp()
        val (redline, asiimov) = csgo()
        // Each asset gets a different sticker id, so the filter can tell them apart: only Redline
        // carries "101".
        api.state.addSteamAsset(user, redline).stickers += "101"
        api.state.addSteamAsset(user, asiimov).stickers += "102"
        val main = openInventory()
        // Both cards must show before filtering, so the later single-card result comes from the
        // filter and not from a half-finished first load.
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == 2 } }

        val bar = searchBar(main)
        clickable(shownWithSize { bar.findViewById(R.id.filter) }).performClick()
        // The filter button only records an intent under Robolectric; FilterActivity is built from
        // that intent and set up by hand.
        val filters = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idleFor(500)
        clickable(shownWithSize { findText(filters, "Stickers") }).performClick()
        val stickers = api.awaitMain { idleFor(100); shownViews(filters.window.decorView, StickerFilterView::class.java).firstOrNull() }
        // An empty slot of the sticker list that the custom choice shows.
        val slot = try {
            // The hint view inside the choices list is the empty slot whose tap opens the picker.
            shownWithSize { stickers.findViewById<View>(R.id.stickersChoices)?.findViewById(R.id.hint) }
        } catch (e: AssertionError) {
            throw AssertionError("no slot shown with a size; the filter shows ${shownTexts(stickers)}", e)
        }
        clickable(slot).performClick()
        idleFor()
        // The picker is likewise built from the intent the filters started.
        val picker = Robolectric.buildActivity(StickerPickerActivity::class.java, shadowOf(filters).nextStartedActivity).setup().get()
        // Sticker "101" of the stand-in's tags.
        clickable(api.awaitText(picker, "Community Sticker 1")).performClick()
        idleFor(600)
        // Confirm returns the pick to the filters; the commit below applies it to the inventory
        // search.
        picker.findViewById<View>(R.id.confirm).performClick()
        idleFor(600)
        filters.findViewById<View>(R.id.searchFilterCommit).performClick()

        // A lambda, so the failure message reads the names shown at the moment of failure.
        val shown = { shownCards(main.window.decorView).map { it.nameText.toString() } }
        try {
            api.awaitMain { idleFor(100); shown().takeIf { it == listOf(redline.name) } }
        } catch (e: AssertionError) {
            throw AssertionError("the inventory shows ${shown()}", e)
        }
    }

    @Test
    fun theHeaderSumsTheItemsMarketPrices() {
        val user = api.signInApp()
        val (redline, asiimov) = csgo()
        api.state.addSteamAsset(user, redline)
        api.state.addSteamAsset(user, asiimov)
        // Their lowest prices on sale: 78.80 and 336.00, read "414.8".
        val total = (api.state.marketPrice(redline.id)!! + api.state.marketPrice(asiimov.id)!!).stripTrailingZeros().toPlainString()
        val main = openInventory()

        // onShownPage drops headers on pages not shown.
        val header = { shownViews(main.window.decorView, InventoryHeaderView::class.java).firstOrNull { onShownPage(it) }?.text?.toString() }
        try {
            // Both parts must appear: "2 items" at the start and the total anywhere in the text.
            api.awaitMain { idleFor(100); header()?.takeIf { it.startsWith("2 items") && total in it } }
        } catch (e: AssertionError) {
            throw AssertionError("the header reads ${header()}", e)
        }
    }

    @Test
    fun aLongPressOnAListedItemOpensItsListing() {
        val user = api.signInApp()
        val (redline) = csgo()
        val asset = api.state.addSteamAsset(user, redline)
        // A sell order on this very asset makes it a listed item; its price "88.00" is checked
        // later without its ".00".
        val listing = ServerState.SellOrder(api.state.newId("S"), redline.id, user.id, "88.00", asset.assetId).also { api.state.sellOrders[it.id] = it }
        val main = openInventory()
        // In grid mode the items show as AssetThumbView cells, which the lines below look for.
        api.pickFoldMode(main.window.decorView, R.string.shelf_fold_mode_grid)

        val cell = shownWithSize { shownViews(main.window.decorView, AssetThumbView::class.java).firstOrNull { onShownPage(it) } }
        idleFor(600)
        // The pause above comes first, so the long press is not dropped as too close to an earlier
        // touch.
        cell.performLongClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        // The long press started an activity, which is built as GoodsDetailActivity from its
        // intent.
        val detail = Robolectric.buildActivity(GoodsDetailActivity::class.java, intent).setup().get()
        // The listing's own page: its price, and to its seller the price change.
        val price = shownWithSize { detail.findViewById<android.widget.TextView>(R.id.price).takeIf { it.text.isNotEmpty() } } as android.widget.TextView
        // removeSuffix turns "88.00" into "88", so the text passes whether or not it shows
        // decimals.
        assertTrue(price.text.toString(), price.text.contains(listing.price.removeSuffix(".00")))
        // Only the button's being shown with a size is checked, not its label.
        shownWithSize { detail.findViewById<View>(R.id.primaryThemeButton) }
    }

    @Test
    fun aTappedCellOfTheGridModeIsSelected() {
        val user = api.signInApp()
        val (redline, asiimov) = csgo()
        api.state.addSteamAsset(user, redline)
        api.state.addSteamAsset(user, asiimov)
        val main = openInventory()
        api.pickFoldMode(main.window.decorView, R.string.shelf_fold_mode_grid)

        // Passing the fold mode reloads the list, which drops a selection made before it arrives,
        // so a cell is tapped again while none shows as selected.
        val count = try {
            api.awaitMain {
                idleFor(600)
                // Each round taps the first shown cell only while it is not selected, so a
                // selection that has stuck is never tapped off again.
                shownViews(main.window.decorView, AssetThumbView::class.java).firstOrNull { onShownPage(it) }?.takeIf { !it.isSelected }?.performClick()
                idleFor(100)
                // The count only counts once it is on the shown page with a size; null keeps the
                // rounds going.
                shownViews(main.window.decorView, android.widget.TextView::class.java).firstOrNull { it.id == R.id.selectionCount && onShownPage(it) && it.isShownWithSize() }
            }
        } catch (e: AssertionError) {
            throw AssertionError("no tapped cell was selected; the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        // "1 / " followed by any total: one item picked, however many the inventory holds.
        assertTrue(count.text.toString(), count.text.startsWith("1 / "))
    }

    @Test
    fun aFoldedStackShowsHowManyItemsItHolds() {
        val user = api.signInApp()
        val (redline, asiimov) = csgo()
        // Three Redline assets and one Asiimov: four cards unfolded, two once folded.
        repeat(3) { api.state.addSteamAsset(user, redline) }
        api.state.addSteamAsset(user, asiimov)
        val main = openInventory()
        // All four must show before folding, so the two cards below come from the fold.
        api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == 4 } }
        api.pickFoldMode(main.window.decorView)

        // single with the name picks the Redline stack, and fails if no card or two cards bear
        // that name.
        val stack = api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.size == 2 }?.single { it.nameText == redline.name } }
        // The Redline stack's end tag carries its count of three.
        assertEquals("\u00D73", stack.headLineEndTag)
        // A goods held once gets no end tag at all.
        assertEquals(null, shownCards(main.window.decorView).single { it.nameText == asiimov.name }.headLineEndTag)
    }

    /**
     * Looks both goods up by full name; first throws if either is missing from the server's goods.
     */
    private fun csgo(): List<ServerState.Goods> =
        listOf("AK-47 | Redline (Field-Tested)", "AWP | Asiimov (Battle-Scarred)").map { name -> api.state.goods.values.first { it.name == name } }

    /** The main screen on the inventory tab. */
    private fun openInventory(): MainActivity {
        val main = api.startMainFromLauncher()
        // Child 2 of the bottom navigation opens the inventory tab.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        // Lets the tab's pagers reach their page before any test looks for views on it.
        settlePagers(main.window.decorView)
        return main
    }

    /** [find]'s view once it is shown on the screen with a width and a height, as a finger can touch it. */
    private fun shownWithSize(find: () -> View?): View =
        api.awaitMain { idleFor(100); find()?.takeIf { it.isShownWithSize() } }

    private fun searchBar(main: MainActivity): SearchView = try {
        // onShownPage keeps only the search bar on the page shown, not one on another page of the
        // pager.
        api.awaitMain { idleFor(100); shownViews(main.window.decorView, SearchView::class.java).firstOrNull { onShownPage(it) } }
    } catch (e: AssertionError) {
        throw AssertionError("no search bar; the screen shows ${shownTexts(main.window.decorView)}", e)
    }
}
