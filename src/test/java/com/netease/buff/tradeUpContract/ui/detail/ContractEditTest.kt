package com.netease.buff.tradeUpContract.ui.detail

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.netease.buff.account.network.SwitchSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import bramedor.contract.BrameDorContractState
import bramedor.contract.BrameDorContractStrategy
import bramedor.contract.ContractStrategy
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import org.robolectric.shadows.ShadowToast
import com.netease.buff.R
import com.netease.buff.brameDorContract.ui.detail.BrameDorContractDetailActivity
import com.netease.buff.core.model.jumper.ContractDetailParams
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.widget.view.EditableAssetView
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.ContractState
import server.ServerState
import server.addContract
import server.addSteamAsset
import server.inventory
import server.tradeUpContracts
import ui.dialog.FormEncoder

/**
 * The author of a contract opens it, edits it (an ingredient from their CS2 inventory fills its
 * free slot, the outcomes are fetched, the title changed) and saves it: the server holds the edit.
 * Publishing under a title the server's check refuses keeps the title dialog open with its reason.
 */
@RunWith(RobolectricTestRunner::class)
class ContractEditTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        BrameDorContractState.clearContract()
        signOutApp()
    }

    @Test
    fun ownerAddsAnInventoryItemFetchesOutcomesAndSaves() {
        val me = api.signInApp()
        val (ak, awp) = phoenixGoods()
        val contract = api.state.addContract(me, "Nine Redlines",
            List(9) { ContractState.Entry(ak.id, "A$it", "0.2$it") }, emptyList(), state = "PRIVATE")
        val picked = api.state.addSteamAsset(me, ak, "0.30")

        val editor = openEditor(contract.id)
        val screen = editor.get()
        api.awaitText(screen, "Nine Redlines")

        // The free slot opens the goods selection on the user's inventory; a tap on the item's icon adds it.
        val list = screen.findViewById<RecyclerView>(R.id.list)
        val emptySlot = screen.getString(R.string.contract_detail_empty_slot)
        val slot = (list.adapter!!.itemCount - 1 downTo 0).firstNotNullOfOrNull { position ->
            list.scrollToPosition(position)
            idleFor()
            shownViews(list, EditableAssetView::class.java).firstOrNull { it.assetView?.nameText == emptySlot }
        } ?: throw AssertionError("no free slot shown")
        slot.assetView!!.performClick()
        val pickerIntent = shadowOf(screen).nextStartedActivity
        assertEquals(ContractGoodsSelectionActivity::class.java.name, pickerIntent.component?.className)
        editor.pause().stop()
        val picker = Robolectric.buildActivity(ContractGoodsSelectionActivity::class.java, pickerIntent).setup().get()
        val card = api.awaitMain { idleFor(50); shownViews(picker.window.decorView, EditableAssetView::class.java).firstOrNull() }
        card.assetView!!.iconView.performClick()
        idleFor()
        assertTrue(picker.isFinishing)
        editor.restart().start().resume()

        // Ten ingredients: the outcomes come first, then the contract can be saved.
        tap(screen, screen.getString(R.string.fetch_recipe))
        tap(screen, screen.getString(R.string.save_contract))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.titleInput).setText("Ten Redlines")
        dialog.findViewById<View>(R.id.titleConfirm).performClick()
        api.awaitMain { idleFor(50); screen.isFinishing.takeIf { it } }

        assertEquals("Ten Redlines", contract.title)
        assertEquals(List(9) { "A$it" } + picked.assetId, contract.ingredients.map { it.assetId })
        assertEquals(listOf(awp.id), contract.outcomes.map { it.goodsId })
        assertEquals("PRIVATE", contract.state)
    }

    @Test
    fun publishingUnderAnotherPublishedContractsTitleIsRefusedWithTheCheckMessage() {
        val me = api.signInApp()
        val (ak, awp) = phoenixGoods()
        val other = api.state.users.values.first { it.nickname == "Seller" }
        api.state.addContract(other, "Redline Dream", List(10) { ContractState.Entry(ak.id, "B$it", "0.3$it") }, listOf(ContractState.Entry(awp.id)))
        val contract = api.state.addContract(me, "Ten Redlines",
            List(10) { ContractState.Entry(ak.id, "A$it", "0.2$it") }, listOf(ContractState.Entry(awp.id, paintWear = "0.45")), state = "PRIVATE")
        allowPublishing(me)

        val screen = openEditor(contract.id).get()
        tap(screen, screen.getString(R.string.publish_contract))
        // The copyright notice comes first, then the title.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.titleInput).setText("Redline Dream")
        dialog.findViewById<View>(R.id.titleConfirm).performClick()

        val field = dialog.findViewById<TextInputLayout>(R.id.titleInputLayout)
        assertEquals("Another published contract is titled \"Redline Dream\"", api.awaitMain { field.error?.toString() })
        assertTrue(dialog.isShowing)
        assertEquals("Ten Redlines", contract.title)
        assertEquals("PRIVATE", contract.state)
    }

    @Test
    fun anOpenedContractKeepsItsSavedWearAndTakesTheServersGoodsInfo() {
        val me = api.signInApp()
        val (ak, _) = phoenixGoods()
        api.state.addSellOrder(ak.id, api.state.users.values.first { it.nickname == "Seller" }.id, "12.50")
        val contract = api.state.addContract(me, "Redlines", List(3) { ContractState.Entry(ak.id, "A$it", "0.1$it") }, emptyList(), state = "PRIVATE")

        val screen = openEditor(contract.id).get()
        api.awaitText(screen, "Redlines")

        val ingredients = BrameDorContractState.ingredients
        assertEquals(listOf("0.10", "0.11", "0.12"), ingredients.map { it.float })
        assertEquals(listOf("A0", "A1", "A2"), ingredients.map { it.realAssetId })
        assertEquals(List(3) { "12.50" }, ingredients.map { it.price })
        assertEquals(List(3) { "The Phoenix Collection" }, ingredients.map { it.itemSetName })
    }

    @Test
    fun theCuratedSlotOfAContractStartedOnAGoodsPageCannotBeRemoved() {
        api.signInApp()
        val (ak, _) = phoenixGoods()
        val entries = List(2) { CustomizeGoods(id = "A$it", goodsId = ak.id, name = ak.name, float = "0.2$it", assetId = "A$it") }
        BrameDorContractState.startContract(entries.toMutableList(), mutableListOf(), null, "New", true,
            ContractStrategy(BrameDorContractStrategy.Custom, 0))
        val screen = Robolectric.buildActivity(BrameDorContractDetailEditActivity::class.java,
            BrameDorContractDetailEditActivity.createIntent(hostScreen(), null)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        fun removeButtons() = api.awaitMain { idleFor(50); shownViews(list, EditableAssetView::class.java).filter { it.isEditable }.takeIf { it.isNotEmpty() } }

        removeButtons().first().editView.performClick()
        idleFor()
        assertEquals(screen.getString(R.string.ingredient_not_removable), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("A0", "A1"), BrameDorContractState.ingredients.map { it.id })

        removeButtons()[1].editView.performClick()
        idleFor()
        assertEquals(listOf("A0"), BrameDorContractState.ingredients.map { it.id })
    }

    /** Turns the trade-up community and publishing on for [user], and syncs the app's switches as it does. */
    private fun allowPublishing(user: ServerState.User) {
        api.state.userMeta[user.id] = mutableMapOf<String, Any?>("allow_csgo_trade_up_community" to true, "allow_csgo_trade_up_publish" to true)
        var synced = false
        CoroutineScope(Dispatchers.Unconfined).launch {
            SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_CSGO_TRADE_UP_COMMUNITY, SwitchSettings.Key.ALLOW_CSGO_TRADE_UP_PUBLISH)
            synced = true
        }
        api.awaitMain { synced.takeIf { it } }
    }

    /**
     * The seeded AK-47 (classified) and AWP (covert) as goods of one collection, so that ten of the
     * first trade up into the second.
     */
    private fun phoenixGoods(): List<ServerState.Goods> {
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }
        api.state.inventory.goodsTags[ak.id] = mapOf("type" to "csgo_type_rifle", "quality" to "normal", "rarity" to "legendary_weapon")
        api.state.inventory.goodsTags[awp.id] = mapOf("type" to "csgo_type_sniperrifle", "quality" to "normal", "rarity" to "ancient_weapon")
        api.state.tradeUpContracts.goodsInfo[ak.id] = ContractState.GoodsInfo("The Phoenix Collection", "Classified", listOf("0.10", "0.70"))
        api.state.tradeUpContracts.goodsInfo[awp.id] = ContractState.GoodsInfo("The Phoenix Collection", "Covert", listOf("0.18", "1.00"))
        return listOf(ak, awp)
    }

    /** Opens the contract [id] by its entry and taps its Edit button; returns the editor it opens. */
    private fun openEditor(id: String): ActivityController<BrameDorContractDetailEditActivity> {
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.CONTRACT_DETAIL.value, gameCompat = "csgo",
            params = FormEncoder.toJson(ContractDetailParams(id))))
        val detail = Robolectric.buildActivity(BrameDorContractDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        tap(detail, detail.getString(R.string.contract_detail_edit))
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(BrameDorContractDetailEditActivity::class.java.name, intent.component?.className)
        assertEquals(id, intent.getStringExtra("id"))
        return Robolectric.buildActivity(BrameDorContractDetailEditActivity::class.java, intent).setup()
    }

    /** Waits for the button [text] on [screen] and taps it once quick repeats are no longer ignored. */
    private fun tap(screen: Activity, text: String) {
        val button = api.awaitText(screen, text)
        idleFor(600)
        button.performClick()
        idleFor()
    }
}
