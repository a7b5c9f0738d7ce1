/*
 * Signs in a user, gives them server meta and synced switches for package deals and the hang-knife
 * page, adds one cheap AWP sell order and a two-goods package, then launches the app. Each tab is
 * reached through tapTabUntil with a block that yields null until the tab's rows show; the
 * speculation tab's first name and the package tab's single row are then checked.
 */
package com.netease.buff.market.activity.market

import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.package_deal.ui.MelnoTecView
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import com.netease.buff.testing.tabTitles
import com.netease.buff.testing.tapTabUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.PackageDealRoutes

/**
 * The market's speculation and package-deal tabs, for a user the server shows them to: the
 * speculation tab ranks the goods by their price on sale against their Steam price, the package
 * tab lists every seller's packages on sale.
 */
@RunWith(RobolectricTestRunner::class)
class MarketTabsTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun theSpeculationAndPackageTabsListTheirGoods() {
        val user = api.signInApp()
        api.state.userMeta[user.id] = mutableMapOf("allow_bundle_inventory" to mapOf("csgo" to true), "hang_knife_data" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_PACKAGE_DEAL, SwitchSettings.Key.SHOW_HANG_KNIFE_DATA_PAGE)
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        val (ak, awp) = listOf("AK-47 | Redline (Field-Tested)", "AWP | Asiimov (Battle-Scarred)").map { name -> api.state.goods.values.first { it.name == name } }
        // The AWP's cheapest listing is far below its Steam price, so it ranks first.
        api.state.addSellOrder(awp.id, seller.id, "100.00")
        // The package holds both goods at 150.00, so the package row must list both names and show
        // "150" somewhere among its texts.
        PackageDealRoutes.addPackage(api.state, seller, "150.00", listOf(ak.id, awp.id))
        val main = api.startMainFromLauncher()

        api.tabTitles(main, main.getString(R.string.tab_speculation))
        val ranked = api.tapTabUntil(main, main.getString(R.string.tab_speculation)) {
            idleFor(100)
            // Only R.id.name texts on the visible page count, which leaves out rows from the
            // pager's neighbouring pages.
            shownViews(main.window.decorView, TextView::class.java).filter { it.id == R.id.name && onShownPage(it) }
                .map { it.text.toString() }.takeIf { it.isNotEmpty() }
        }
        // Only the first ranked name is checked, so the order of the other goods can change
        // freely.
        assertEquals(awp.name, ranked.first())

        val row = api.tapTabUntil(main, main.getString(R.string.app_ovs_fast_supply)) {
            idleFor(100)
            // singleOrNull keeps the poll going while no package row shows and also while several
            // do.
            shownViews(main.window.decorView, MelnoTecView::class.java).singleOrNull { onShownPage(it) }
        }
        assertEquals(setOf(ak.name, awp.name), shownViews(row, AssetView::class.java).map { it.nameText.toString() }.toSet())
        // The row's texts go into the failure message; "150" only has to appear as a substring of
        // one of them.
        assertTrue(shownTexts(row).toString(), shownTexts(row).any { "150" in it })
    }
}
