package com.netease.buff.fast_supply.ui

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import brasavia.BrasaViaNavigator
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.entry.MainActivity
import com.netease.buff.inventory.ui.InventoryFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.syncSwitches
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.FastSupplyRoutes
import server.ServerState
import java.math.BigDecimal

/** Fast supply: the user's fast-supply link opens the inventory's fast-supply page, whose items are priced at their highest buy orders, and Sell goes to the confirm page; an item picked on the fast-supply inventory page, selected, confirmed and its fee accepted, is sold to the highest buy order, leaves the inventory and is listed on the result page; an item gone before the fee is accepted is not supplied. */
@RunWith(RobolectricTestRunner::class)
class FastSupplyTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun selectedItemIsSuppliedToTheBuyOrderAndListedOnTheResultPage() {
        val seller = api.signInApp()
        val asset = ownAssetWithBuyOrder(seller)
        val goods = api.state.goods.getValue(asset.goodsId)

        val confirm = openConfirm(asset)
        selectAllAndAcceptFee(confirm)

        val next = api.awaitMain { idleFor(100); shadowOf(confirm).nextStartedActivity }
        assertEquals(BrasaViaResultActivity::class.java.name, next.component?.className)
        val supply = FastSupplyRoutes.supplies(api.state).values.single()
        assertEquals(listOf(asset.assetId), supply.items?.map { it.assetId })
        assertEquals(null, api.state.steamInventory[asset.assetId])
        assertEquals(BigDecimal("30.00") - BigDecimal(api.state.fee("30.00")), api.state.wallets.getValue(seller.id))
        val result = Robolectric.buildActivity(BrasaViaResultActivity::class.java, next).setup().get()
        api.awaitText(result, goods.name)
    }

    @Test
    fun anItemGoneBeforeTheFeeIsAcceptedShowsTheErrorAndNothingIsSupplied() {
        val seller = api.signInApp()
        val asset = ownAssetWithBuyOrder(seller)
        val confirm = openConfirm(asset)
        // The item leaves the inventory (traded away elsewhere) before the user confirms.
        api.state.steamInventory.remove(asset.assetId)

        selectAllAndAcceptFee(confirm)

        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == "Asset Not Found" } }
        assertEquals(emptyList<FastSupplyRoutes.SuppliedItem>(), FastSupplyRoutes.supplies(api.state).values.flatMap { it.items.orEmpty() })
        assertEquals(BigDecimal.ZERO.setScale(2), api.state.wallets.getValue(seller.id))
        assertEquals(false, confirm.isFinishing)
    }

    @Test
    fun theFastSupplyLinkOpensThePricedItemsAndSellGoesToTheConfirmPage() {
        val seller = api.signInApp()
        api.state.userMeta[seller.id] = mutableMapOf("fast_supply" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_FAST_SUPPLY)
        val asset = ownAssetWithBuyOrder(seller)

        val host = hostScreen()
        Entry(type = Entry.Type.FAST_SUPPLY_MINE.value).launch(host)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        settlePagers(main.window.decorView)
        val card = api.awaitMain { idleFor(100); shownCards(main.window.decorView).firstOrNull { it.nameText == api.state.goods.getValue(asset.goodsId).name } }
        // The card is selectable once the item's price (the highest buy order) has come.
        idleFor(1000)
        api.awaitMain { card.iconView.performClick(); idleFor(600); card.checked.takeIf { it } }
        // The Sell of the fast-supply page's selection bar.
        val page = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<InventoryFragment>().single { onShownPage(it.requireView()) }
        page.viewSelectionBar.findViewById<View>(R.id.sellButton).performClick()

        val confirm = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        assertEquals(BrasaViaConfirmActivity::class.java.name, confirm.component?.className)
    }

    /** A CS item in [seller]'s Steam inventory whose goods another user buys at 30.00. */
    private fun ownAssetWithBuyOrder(seller: ServerState.User): ServerState.SteamAsset {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val asset = ServerState.SteamAsset(api.state.newId("A"), seller.id, goods.id).also { api.state.steamInventory[it.assetId] = it }
        val buyer = api.state.addUser("Buyer", "10000000098")
        ServerState.BuyOrder(api.state.newId("B"), goods.id, buyer.id, "30.00", 1).also { api.state.buyOrders[it.id] = it }
        return asset
    }

    /** Taps select all (sellable items start unselected) and submit on [confirm], then accepts the fee dialog. */
    private fun selectAllAndAcceptFee(confirm: BrasaViaConfirmActivity) {
        val selectAll = api.awaitMain { idleFor(100); confirm.findViewById<View>(R.id.selectAll)?.takeIf { it.isShown } }
        selectAll.performClick()
        confirm.findViewById<View>(R.id.submit).performClick()
        val dialog = api.awaitMain { idleFor(100); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Previews [asset] as the fast-supply inventory page's sell button does ([BrasaViaNavigator.confirm]) and opens the confirm page it starts. */
    private fun openConfirm(asset: ServerState.SteamAsset): BrasaViaConfirmActivity {
        val host: BuffActivity = hostScreen()
        val goods = api.state.goods.getValue(asset.goodsId)
        val info = ListingPreviewRequestAssetInfo(game = goods.game, goodsId = goods.id, contextId = "2", assetId = asset.assetId,
            classId = goods.id, instanceId = "0", marketHashName = goods.marketHashName)
        var failure: String? = null
        host.launch { BrasaViaNavigator.confirm(host, null, "csgo", "76561198000000001", listOf(info), { failure = it }, {}) }
        val intent = api.awaitMain { idleFor(100); check(failure == null) { "preview failed: $failure" }; shadowOf(host).nextStartedActivity }
        assertEquals(BrasaViaConfirmActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(BrasaViaConfirmActivity::class.java, intent).setup().get()
    }
}
