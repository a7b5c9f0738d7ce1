/*
 * Covers package deals against the in-test server in three places: a shop's package tab, the
 * package screen opened by the bundle router, and the store's package shelf with its total and its
 * account strip. Each test seeds users, packages and settings in api.state, then opens screens
 * from a host screen or from the launched main activity. Started activities are built from the
 * intents their launchers recorded. Waits use api.awaitMain with short looper idles. Packages come
 * from PackageDealRoutes.addPackage, built from the first two csgo goods that csgo() returns. The
 * shop and shelf tests first set the user's allow_bundle_inventory meta and sync the
 * ALLOW_PACKAGE_DEAL switch.
 */
package com.netease.buff.package_deal.ui

import android.graphics.Rect
import android.view.ViewGroup
import android.widget.TextView
import app.listing.router.ProfileRouter
import app.market.steam.SteamAccountStore
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.entry.MainActivity
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import com.netease.buff.user_page.ui.activity.UserPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import origin.OriginPage
import router.BundleRouter
import server.PackageDealRoutes
import server.ServerState

/**
 * Package deals: a shop's page has a package tab listing the seller's packages with their goods,
 * a tapped package opens the detail pager of its items; the package screen, opened by the bundle
 * router, sums the package up and lists its goods with their counts, a tapped goods opening its
 * goods page; the store's package shelf sums up the user's packages on sale, and narrows them to the
 * Steam account picked in its strip.
 */
@RunWith(RobolectricTestRunner::class)
class PackageDealsTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun shopPagePackageTabListsTheSellersPackages() {
        val viewer = api.signInApp()
        api.state.userMeta[viewer.id] = mutableMapOf("allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_PACKAGE_DEAL)
        // The packages belong to a separate user, so the viewer opens someone else's shop.
        val owner = api.state.addUser("Package Seller", "10000000056")
        val (a, b) = csgo()
        PackageDealRoutes.addPackage(api.state, owner, "150.00", listOf(a.id, b.id))

        val host = hostScreen()
        ProfileRouter.openProfile(host, owner.id, "csgo", ProfileRouter.ProfileKind.MARKET, activity = host)
        // The profile screen's intent is awaited instead of read at once, so the test still works
        // if the route starts it only after posted work runs.
        val page = Robolectric.buildActivity(UserPageActivity::class.java, api.awaitMain { idleFor(100); shadowOf(host).nextStartedActivity }).setup().get()
        api.showTab(page, page.getString(R.string.user_page__title_shop))

        // singleOrNull together with onShownPage keeps only the MelnoTecView row on the pager page
        // in view; the wait goes on while none or more than one is shown.
        val row = api.awaitMain { idleFor(100); shownViews(page.window.decorView, MelnoTecView::class.java).singleOrNull { onShownPage(it) } }
        // The row must show both goods of the package as AssetView names, in any order.
        assertEquals(setOf(a.name, b.name), shownViews(row, AssetView::class.java).map { it.nameText.toString() }.toSet())

        row.performClick()
        idleFor()
        // Tapping the package row opens the goods detail pager.
        assertEquals(GoodsDetailActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun packageScreenSumsUpThePackageAndOpensItsGoods() {
        val (a, b) = csgo()
        val seller = api.state.users.values.first()
        // a is added twice and b once: 3 goods in 2 distinct rows, so the summary counts 3 and the
        // rows read X2 and X1.
        val pack = PackageDealRoutes.addPackage(api.state, seller, "150.00", listOf(a.id, a.id, b.id))

        val host = hostScreen()
        BundleRouter.openBundle(host, pack.id, "csgo", "730", a.name, OriginPage.STORE)
        val page = Robolectric.buildActivity(PackageDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // The wait ends only when exactly 2 goods rows are shown, one for each distinct goods.
        val rows = api.awaitMain { idleFor(100); shownViews(page.window.decorView, GoodsItemFullWidthView::class.java).takeIf { it.size == 2 } }
        // The summary resource is formatted with 3 and an empty second value and then trimmed, so
        // only its fixed leading part is compared, whatever amount follows.
        assertTrue(page.findViewById<TextView>(R.id.summary).text.startsWith(page.getString(R.string.package_detail_summary, 3, "").trim()))
        val rowOfA = rows.single { a.name in shownTexts(it) }
        assertTrue(shownTexts(rowOfA).toString(), "X2" in shownTexts(rowOfA))
        assertTrue("X1" in shownTexts(rows.single { b.name in shownTexts(it) }))

        rowOfA.performClick()
        idleFor()
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(MarketGoodsActivity::class.java.name, opened.component?.className)
        // The opened market goods page must receive a's id through its CoreSettings argument.
        assertEquals(a.id, CoreSettings.get<MarketGoodsRouter.MarketGoodsActivityArg>(opened, MarketGoodsRouter.ARG_KEY)!!.goodsId)
    }

    @Test
    fun storesPackageShelfSumsUpTheUsersPackages() {
        val seller = api.signInApp()
        api.state.userMeta[seller.id] = mutableMapOf("allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_PACKAGE_DEAL)
        val (a, b) = csgo()
        PackageDealRoutes.addPackage(api.state, seller, "150.00", listOf(a.id, b.id))
        // The two prices add up to 150.00 + 50.50 = 200.50, which the shelf header is expected to
        // show.
        PackageDealRoutes.addPackage(api.state, seller, "50.50", listOf(b.id, a.id))

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_shelf_package))

        // The header prefix is built with a count of "2" and an empty amount and cut before " in
        // total", so the match does not depend on how the amount is formatted. If that text is
        // absent, substringBefore keeps the whole string.
        val summary = main.getString(R.string.store_shelf_header_summary, "2", "").substringBefore(" in total").trim()
        // When the wait runs out it throws an AssertionError, which is rethrown with every shown
        // text attached.
        val header = try {
            api.awaitMain { idleFor(100); shownTexts(main.window.decorView).firstOrNull { it.startsWith(summary) } }
        } catch (e: AssertionError) {
            throw AssertionError("the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        // Checking for "200.5" matches the total whether it is shown as 200.5 or 200.50.
        assertTrue(header, "200.5" in header)
    }

    @Test
    fun packageShelfNarrowsToTheSteamAccountPickedInItsStrip() {
        val seller = api.signInApp(nickname = "Pack Seller", steamId = "76561198000000001")
        // The seller gets a second Steam id, so the strip has two accounts to offer.
        seller.otherSteamIds += "76561198000000002"
        api.state.userMeta[seller.id] = mutableMapOf("allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_PACKAGE_DEAL)
        val (a, b) = csgo()
        PackageDealRoutes.addPackage(api.state, seller, "150.00", listOf(a.id), steamId = "76561198000000001")
        // Each package is tied to a different account, so choosing the first account should leave
        // only a's package.
        PackageDealRoutes.addPackage(api.state, seller, "50.50", listOf(b.id), steamId = "76561198000000002")

        val main = api.startMainFromLauncher()
        // The start fetches the user again, and with it both Steam accounts.
        api.awaitMain { idleFor(100); SteamAccountStore.accounts.takeIf { it.size == 2 } }
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_shelf_package))

        // The strip under the search bar offers all accounts, then each one (her own one by her nickname, in sight).
        val account = api.awaitMain { idleFor(100); findText(main, seller.nickname)?.let { clickable(it) }?.takeIf { it.isShownWithSize() && onShownPage(it) && it.getGlobalVisibleRect(Rect()) } }
        account.performClick()
        // Narrowing works when the shown packages hold exactly a's name and nothing from the
        // second account.
        api.awaitMain { idleFor(100); shownPackageGoods(main).takeIf { it == setOf(a.name) } }
    }

    /** The names of the goods in the package rows on the shown page. */
    private fun shownPackageGoods(main: MainActivity): Set<String> =
        shownViews(main.window.decorView, MelnoTecView::class.java).filter { onShownPage(it) }.flatMap { shownViews(it, AssetView::class.java) }.map { it.nameText.toString() }.toSet()

    /**
     * Callers destructure two goods, so the server needs at least two csgo goods; with fewer,
     * reading b throws.
     */
    private fun csgo(): List<ServerState.Goods> = api.state.goods.values.filter { it.game == "csgo" }.take(2)
}
