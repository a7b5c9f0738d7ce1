/*
 * Drives the market's goods list in Robolectric against the fake API server held by the rule,
 * checking how search, filters, saved filter configurations, the e-sports picker and the camera
 * button act on it. Each test starts through openList, which empties the server's list of
 * home-page games, launches the app and waits until every csgo goods shows as a card. Views are
 * then found by walking the window's view tree and keeping those on the visible pager page.
 * Results are read back from the list's sorted card names or from the server state, and tearDown
 * signs out and clears FilterHelper's config cache.
 */
package com.netease.buff.market.activity.market

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.netease.buff.R
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.openFilterPage
import com.netease.buff.testing.tapClickable
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.text_search.activity.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.netease.buff.market.filters.ui.esports.ESportsItemPickerActivity
import server.addMatch
import server.addTeam
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.netease.ps.sly.candy.view.ProgressButton
import server.GoodsPageRoutes
import org.robolectric.RuntimeEnvironment
import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.network.OkResult
import com.netease.buff.testing.signInApp
import router.CameraPreviewRouter
import server.ImageSearchRoutes

/**
 * The market's goods list (its first tab where the game has no home page): a search text typed in
 * its search bar and an exterior picked on its filter page narrow the goods it lists, and the
 * filters picked there are saved as a named configuration; a special float picked there (beside the
 * app's own date choice) keeps the goods with an item on sale of that wear; the filter page's e-sports picker lists
 * the teams of the server's matches; for a user who may search by picture, the bar's camera button
 * opens the image search.
 */
@RunWith(RobolectricTestRunner::class)
class MarketSellingListTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        signOutApp()
        // FilterHelper is called statically, so whatever it caches outlives a single test;
        // clearing it keeps one test's filter configuration out of the next.
        FilterHelper.clearConfigCache()
    }

    @Test
    fun aSearchTextNarrowsTheList() {
        val main = openList()
        idleFor(600)
        // Tapping the bar only starts an activity, and Robolectric does not launch it, so
        // SearchActivity is built by hand from the intent the main activity started.
        onShownPage(main, R.id.searchEditText).performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
        val field = search.findViewById<EditText>(R.id.editText)
        field.setText("redline")
        // Setting the text alone submits nothing; the IME_ACTION_SEARCH editor action sends the
        // search, and its result shows on the main activity's list.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        // The poll runs until exactly one card is left, because the list still shows all the csgo
        // goods from openList until the search result arrives.
        assertEquals(listOf("AK-47 | Redline (Field-Tested)"), api.awaitMain { cards(main).takeIf { it.size == 1 } })
    }

    @Test
    fun anExteriorPickedOnTheFilterPageNarrowsTheList() {
        val main = openList()
        // Picks made on the filter page reach the list only once searchFilterCommit is clicked;
        // the category is tapped first and then a value inside it.
        val filters = api.openFilterPage(main, onShownPage(main, R.id.filter))
        tapClickable(api.awaitText(filters, "Exterior"))
        tapClickable(api.awaitText(filters, "Minimal Wear"))
        filters.findViewById<View>(R.id.searchFilterCommit).performClick()

        assertEquals(listOf("Glock-18 | Water Elemental (Minimal Wear)"), api.awaitMain { cards(main).takeIf { it.size == 1 } })
    }

    @Test
    fun aSpecialFloatPickedOnTheFilterPageKeepsTheGoodsWithSuchAWearOnSale() {
        // Each wear is written onto the first listing on sale of its goods; the assertion below
        // expects only the AWP's listing to count as "Repeating digits", so a single AWP card
        // remains.
        val wears = mapOf("AK-47 | Redline (Field-Tested)" to "0.1777812", "AWP | Asiimov (Battle-Scarred)" to "0.0333381")
        wears.forEach { (name, wear) -> api.state.onSale(api.state.goods.values.first { it.name == name }.id).first().paintWear = wear }
        val main = openList()
        val filters = api.openFilterPage(main, onShownPage(main, R.id.filter))
        tapClickable(api.awaitText(filters, "Special floats"))
        // Waits until the app's date choice label shows among the special float options before one
        // of them is picked.
        api.awaitText(filters, filters.getString(R.string.market_special_floats__date_choice))
        tapClickable(api.awaitText(filters, "Repeating digits"))
        filters.findViewById<View>(R.id.searchFilterCommit).performClick()

        assertEquals(listOf("AWP | Asiimov (Battle-Scarred)"), api.awaitMain { cards(main).takeIf { it.size == 1 } })
    }

    @Test
    fun filtersPickedOnTheFilterPageAreSavedAsAConfiguration() {
        // Signing in is needed here, since the saved configuration is then looked up on the server
        // by user.id.
        val user = api.signInApp()
        val main = openList()
        val filters = api.openFilterPage(main, onShownPage(main, R.id.filter))
        tapClickable(api.awaitText(filters, "Exterior"))
        tapClickable(api.awaitText(filters, "Minimal Wear"))

        idleFor(600)
        filters.findViewById<View>(R.id.searchFilterSave).performClick()
        // Save opens a dialog; the latest dialog is polled until it is showing, then its first
        // EditText takes the name and its first ProgressButton confirms.
        val dialog = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText("Minimal wear")
        views(dialog.window!!.decorView).filterIsInstance<ProgressButton>().first().performClick()

        // singleOrNull keeps the poll going while no option is saved and also while several are;
        // the assertion then checks the name, the game and the one exterior value picked.
        val saved = api.awaitMain { idleFor(100); GoodsPageRoutes.filterOptions(api.state, user.id).singleOrNull() }
        assertEquals(listOf("Minimal wear", "csgo", mapOf(GoodsPageRoutes.EXTERIOR_KEY to "Minimal Wear")), listOf(saved.name, saved.game, saved.value))
    }

    @Test
    fun theFilterPagesEsportsPickerListsTheTeamsOfTheServersMatches() {
        val navi = api.state.addTeam("Natus Vincere", "s1mple")
        api.state.addMatch(api.state.addTeam("Team Vitality", "ZywOo"), navi, eventId = "E1", eventName = "Major")
        val main = openList()
        // FilterHelper is asked directly for the csgo market-selling filters before the page
        // opens, and the category names go into the failure message, so a missing "E-sports"
        // category fails here rather than in the UI.
        val wrappers = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.MARKET_SELLING, "csgo")?.second.orEmpty()
        assertTrue(wrappers.map { it.category.name }.toString(), wrappers.any { it.category.name == "E-sports" })
        val filters = api.openFilterPage(main, onShownPage(main, R.id.filter))
        tapClickable(api.awaitText(filters, "E-sports"))
        val teams = filters.getString(R.string.esports_tournament_team)
        idleFor(600)
        // Tapping the teams row starts ESportsItemPickerActivity, which is built by hand from the
        // intent the filter page started.
        tapClickable(api.awaitText(filters, teams))

        val picker = Robolectric.buildActivity(ESportsItemPickerActivity::class.java, api.awaitMain { idleFor(100); shadowOf(filters).nextStartedActivity }).setup().get()
        idleFor(600)
        tapClickable(api.awaitText(picker, navi.name))
        idleFor(600)
        // Confirm must finish the picker, and the filter page then shows the picked team as
        // "<teams label>: <team name>", which awaitText waits for.
        picker.findViewById<View>(R.id.confirm).performClick()
        idleFor(500)
        assertTrue(picker.isFinishing)
        api.awaitText(filters, "$teams: ${navi.name}")
    }

    @Test
    fun theSearchBarsCameraButtonOpensImageSearch() {
        val user = api.signInApp()
        // The allow-list change is made first, and UserRequest must then return OkResult, so the
        // user data fetched afterwards comes from the updated server state.
        ImageSearchRoutes.of(api.state).allowedUsers += user.id
        check(api.execute(UserRequest()) is OkResult<*>)
        val main = openList()
        // Polls until a scan button shows on the visible page; the neighbouring pages' bars are
        // skipped.
        val camera = api.awaitMain { idleFor(100); views(main.window.decorView).firstOrNull { it.id == R.id.scan && it.isShown && onShownPage(it) } }

        idleFor(600)
        camera.performClick()
        // Falls back to the application's started activities when the main activity started none.
        val intent = shadowOf(main).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.netease.buff.image_recognition.ui.CameraPreviewActivity", intent.component?.className)
        // getSerializableExtra(String) is deprecated on newer Android; the "_arg" extra must hold
        // a CameraPreviewRouter.Args whose page is SEARCH.
        @Suppress("DEPRECATION")
        assertEquals(CameraPreviewRouter.EnterPage.SEARCH, (intent.getSerializableExtra("_arg") as CameraPreviewRouter.Args).page)
    }

    /** Starts the app on the market, whose first tab is the goods list once csgo has no home page, and waits for its goods. */
    private fun openList(): Activity {
        // The whole list is cleared, not only csgo, so no game has a home page during these tests.
        api.state.launchConfig.marketHomePageGames.clear()
        val main = api.startMainFromLauncher()
        val goods = api.state.goods.values.filter { it.game == "csgo" }.map { it.name }
        try {
            // containsAll lets other cards show as well; the poll only needs every csgo goods name
            // to be present.
            api.awaitMain { cards(main).takeIf { it.containsAll(goods) } }
        } catch (e: AssertionError) {
            // On timeout the rethrown error names the cards that were seen and keeps the original
            // error as its cause.
            throw AssertionError("the list shows ${cards(main)}", e)
        }
        return main
    }

    /** The view [id] on the shown page of the market (the pages beside it have their own). */
    private fun onShownPage(main: Activity, id: Int): View = views(main.window.decorView).first { it.id == id && it.isShown && onShownPage(it) }

    /**
     * Walks depth-first, parent before children, and returns every view under and including view,
     * shown or not.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The names of the goods cards on the shown page. */
    private fun cards(main: Activity): List<String> {
        idleFor(100)
        // Names are sorted, so the tests' expected lists do not depend on the list's order.
        return shownViews(main.window.decorView, AssetView::class.java).filter { onShownPage(it) }.map { it.nameText.toString() }.sorted()
    }

}
