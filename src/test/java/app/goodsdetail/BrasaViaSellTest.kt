package app.goodsdetail

import android.view.View
import app.listing.router.InventoryRouter
import com.netease.buff.R
import com.netease.buff.fast_supply.ui.BrasaViaConfirmActivity
import com.netease.buff.fast_supply.ui.BrasaViaResultActivity
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.acceptPromptsUntilStarted
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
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
import server.ServerState

/** The item page of an item on the fast-supply page sells it by fast supply: its button opens the supply's confirm page, which sells it to the highest buy order. */
@RunWith(RobolectricTestRunner::class)
class BrasaViaSellTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun theItemPagesFastSupplyButtonSellsTheItemToTheBuyOrder() {
        val seller = api.signInApp().also { it.steamId = "76561198000000042" }
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val asset = ServerState.SteamAsset(api.state.newId("A"), seller.id, goods.id).also { api.state.steamInventory[it.assetId] = it }
        val buyer = api.state.addUser("Buyer", "10000000098")
        ServerState.BuyOrder(api.state.newId("B"), goods.id, buyer.id, "30.00", 1).also { api.state.buyOrders[it.id] = it }

        // The fast-supply page of the backpack, and a tap on the item's card.
        val host = hostScreen()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, InventoryRouter.createFragment(null, InventoryRouter.PageType.FAST_SUPPLY)).commitNow()
        val card = api.awaitMain { idleFor(100); shownViews(host.window.decorView, AssetView::class.java).firstOrNull() }
        idleFor(600)
        card.performClick()
        val detailIntent = api.awaitMain { idleFor(100); shadowOf(host).nextStartedActivity }
        val detail = Robolectric.buildActivity(GoodsDetailActivity::class.java, detailIntent).setup().get()

        val sell = api.awaitMain { idleFor(100); detail.findViewById<View>(R.id.brasaViaSell)?.takeIf { it.isShown } }
        idleFor(600)
        sell.performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(detail).nextStartedActivity }
        assertEquals(BrasaViaConfirmActivity::class.java.name, intent.component?.className)
        val confirm = Robolectric.buildActivity(BrasaViaConfirmActivity::class.java, intent).setup().get()
        // Taps closer than half a second to the last are dropped.
        val selectAll = api.awaitMain { idleFor(100); confirm.findViewById<View>(R.id.selectAll)?.takeIf { it.isShown } }
        idleFor(600)
        selectAll.performClick()
        idleFor(600)
        confirm.findViewById<View>(R.id.submit).performClick()
        // The prompts before the supply (its fee) are accepted, then the result page opens.
        assertEquals(BrasaViaResultActivity::class.java.name, api.acceptPromptsUntilStarted(confirm).component?.className)
        assertEquals(null, api.state.steamInventory[asset.assetId])
    }
}
