/*
 * Drives the trade-up contract editor end to end against the fake server. Contracts, goods tags
 * and collection info are seeded in api.state, and screens are built one after another from the
 * intents their predecessors start. No activity result is delivered by hand: each picker's choice
 * is read back from the shared BrameDorContractState, which tearDown clears after every test.
 * While a picker is in front, the editor's controller is paused and stopped, and it is restarted
 * after the picker finishes. The assertions read the server's contract objects, and the app's
 * saves change those objects in place.
 */
package com.netease.buff.tradeUpContract.ui.detail

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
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
import app.market.sellorder.SellOrderViewHolder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.syncSwitches
import com.netease.buff.tradeUpContract.ui.customize.TradeUpContractSelectorCustomizeActivity
import com.netease.buff.tradeUpContract.ui.view.LadderTextView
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
 * A new contract starts on the goods page's contracts tab, takes ten of its sell orders, its outcome
 * is picked on the "Pick an outcome" card, and it is saved with that outcome.
 * Goods the user defines on the goods selection's own-goods page fill a free slot; a long press on
 * them switches the page to editing and neither adds them nor opens a screen.
 */
@RunWith(RobolectricTestRunner::class)
class ContractEditTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // BrameDorContractState is reached statically; if it were not cleared, one test's
        // ingredients would carry into the next.
        BrameDorContractState.clearContract()
        signOutApp()
    }

    @Test
    fun ownerAddsAnInventoryItemFetchesOutcomesAndSaves() {
        val me = api.signInApp()
        // Destructures the two goods; phoenixGoods also seeds their tags and collection info,
        // which later steps read.
        val (ak, awp) = phoenixGoods()
        val contract = addNineRedlines(me, ak)
        // A real inventory asset with wear 0.30; its asset id must end the ingredient list after
        // the pick.
        val picked = api.state.addSteamAsset(me, ak, "0.30")

        val editor = openEditor(contract.id)
        val screen = editor.get()
        api.awaitText(screen, "Nine Redlines")

        // The free slot opens the goods selection on the user's inventory; a tap on the item's icon adds it.
        val pickerIntent = tapCard(screen, screen.getString(R.string.contract_detail_empty_slot))
        assertEquals(ContractGoodsSelectionActivity::class.java.name, pickerIntent.component?.className)
        // The editor is paused and stopped while the picker is in front, as it would be when
        // covered.
        editor.pause().stop()
        val picker = Robolectric.buildActivity(ContractGoodsSelectionActivity::class.java, pickerIntent).setup().get()
        val card = api.awaitMain { idleFor(50); shownViews(picker.window.decorView, EditableAssetView::class.java).firstOrNull() }
        // The tap goes to the icon inside the card, not to the card itself.
        card.assetView!!.iconView.performClick()
        idleFor()
        assertTrue(picker.isFinishing)
        // Brings the editor back through restart, start and resume, as on a return from the
        // picker.
        editor.restart().start().resume()

        // Ten ingredients: the outcomes come first, then the contract can be saved.
        tap(screen, screen.getString(R.string.fetch_recipe))
        saveAs(screen, "Ten Redlines")

        assertEquals("Ten Redlines", contract.title)
        // Order matters: the nine seeded assets A0 to A8 stay in place and the picked asset fills
        // the tenth slot.
        assertEquals(List(9) { "A$it" } + picked.assetId, contract.ingredients.map { it.assetId })
        assertEquals(listOf(awp.id), contract.outcomes.map { it.goodsId })
        // The contract was seeded PRIVATE, and the save must not change that.
        assertEquals("PRIVATE", contract.state)
    }

    @Test
    fun aNewContractBuiltFromTheGoodsPagesSellOrdersIsSaved() {
        val me = api.signInApp()
        val (ak, awp) = phoenixGoods()
        // Relies on a seeded user named "Seller"; first throws if there is none.
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        // Ten AK orders with prices "10.00" to "19.00" and wear "0.20" to "0.29"; for example it =
        // 3 gives "13.00" and "0.23".
        val orders = List(10) { api.state.addSellOrder(ak.id, seller.id, "1$it.00").apply { paintWear = "0.2$it" } }
        api.state.userMeta[me.id] = mutableMapOf<String, Any?>("allow_csgo_trade_up" to true)
        // The user's meta turns the trade-up switch on at the server, and syncSwitches pulls it
        // into the app before the goods page opens.
        api.syncSwitches(SwitchSettings.Key.ALLOW_CSGO_TRADE_UP)

        // The goods page's contracts tab starts a new contract on the page's trade-up mode.
        val page = openGoodsPage(ak.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_contract))
        tap(page, page.getString(R.string.contract_new))
        // The new contract opens in another MarketGoodsActivity, built from the intent that the
        // goods page started.
        val tradeUp = Robolectric.buildActivity(MarketGoodsActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()

        // Each sell order's Customize button adds it; the first asks about the filters.
        val list = api.awaitMain { idleFor(50); shownViews(tradeUp.window.decorView, RecyclerView::class.java).firstOrNull { it.findViewHolderForAdapterPosition(0) is SellOrderViewHolder } }
        var position = 0
        while (BrameDorContractState.ingredients.size < 10) {
            // Fails with the count reached if the list runs out before ten orders are added.
            assertTrue("only ${BrameDorContractState.ingredients.size} sell orders added", position < list.adapter!!.itemCount)
            // Each position is scrolled into layout first, because
            // findViewHolderForAdapterPosition gives null for rows not laid out, and the safe
            // calls then skip that row.
            list.scrollToPosition(position)
            idleFor()
            (list.findViewHolderForAdapterPosition(position++)?.itemView as? GoodsItemFullWidthView)?.actionButton?.performClick()
            idleFor()
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            idleFor()
        }

        // The contract bar's counter opens the editor: the outcomes come first, one is picked on its card, then the contract is saved.
        shownViews(tradeUp.window.decorView, LadderTextView::class.java).single().binding.counter.performClick()
        // Kept as a controller so that the editor can be paused and restarted around the outcome
        // picker.
        val editor = Robolectric.buildActivity(BrameDorContractDetailEditActivity::class.java, shadowOf(tradeUp).nextStartedActivity).setup()
        val screen = editor.get()
        tap(screen, screen.getString(R.string.fetch_recipe))
        // Waiting on the save text makes sure the outcome fetch has finished before the pick card
        // is looked for.
        api.awaitText(screen, screen.getString(R.string.save_contract))
        val pickerIntent = tapCard(screen, screen.getString(R.string.contract_detail_pick_outcome))
        assertEquals(ContractGoodsPickerActivity::class.java.name, pickerIntent.component?.className)
        editor.pause().stop()
        val picker = Robolectric.buildActivity(ContractGoodsPickerActivity::class.java, pickerIntent).setup().get()
        // The picker's card is chosen by the AWP's name, and the tap goes to the asset view.
        api.awaitMain { idleFor(50); shownViews(picker.window.decorView, EditableAssetView::class.java).firstOrNull { it.assetView?.nameText == awp.name } }.assetView!!.performClick()
        idleFor()
        assertTrue(picker.isFinishing)
        editor.restart().start().resume()
        saveAs(screen, "Phoenix Ten")

        // single throws unless exactly one contract by this user exists, so a second save would
        // fail here.
        val contract = api.state.tradeUpContracts.contracts.values.single { it.authorId == me.id }
        assertEquals("Phoenix Ten", contract.title)
        // Compared as sets, because the order in which sell orders were added follows the list's
        // order.
        assertEquals(orders.map { it.assetId }.toSet(), contract.ingredients.map { it.assetId }.toSet())
        assertEquals(listOf(awp.id), contract.outcomes.map { it.goodsId })
    }

    @Test
    fun publishingUnderAnotherPublishedContractsTitleIsRefusedWithTheCheckMessage() {
        val me = api.signInApp()
        val (ak, awp) = phoenixGoods()
        val other = api.state.users.values.first { it.nickname == "Seller" }
        // Another user's contract already holds the title that the publish below tries.
        api.state.addContract(other, "Redline Dream", List(10) { ContractState.Entry(ak.id, "B$it", "0.3$it") }, listOf(ContractState.Entry(awp.id)))
        val contract = api.state.addContract(me, "Ten Redlines",
            List(10) { ContractState.Entry(ak.id, "A$it", "0.2$it") }, listOf(ContractState.Entry(awp.id, paintWear = "0.45")), state = "PRIVATE")
        // The switches must be on and synced before the editor opens, or the publish step below
        // has nothing to tap.
        allowPublishing(me)

        val screen = openEditor(contract.id).get()
        tap(screen, screen.getString(R.string.publish_contract))
        // The copyright notice comes first, then the title.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor()
        // The latest dialog is now the title dialog, opened by confirming the notice.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.titleInput).setText("Redline Dream")
        dialog.findViewById<View>(R.id.titleConfirm).performClick()

        val field = dialog.findViewById<TextInputLayout>(R.id.titleInputLayout)
        // The block yields as soon as the field has any error text, and the comparison then checks
        // its exact wording.
        assertEquals("Another published contract is titled \"Redline Dream\"", api.awaitMain { field.error?.toString() })
        assertTrue(dialog.isShowing)
        // The refused publish must leave the contract's title and state as seeded.
        assertEquals("Ten Redlines", contract.title)
        assertEquals("PRIVATE", contract.state)
    }

    @Test
    fun anOpenedContractKeepsItsSavedWearAndTakesTheServersGoodsInfo() {
        val me = api.signInApp()
        val (ak, _) = phoenixGoods()
        // One AK sell order at 12.50; every ingredient is expected to show that price.
        api.state.addSellOrder(ak.id, api.state.users.values.first { it.nickname == "Seller" }.id, "12.50")
        // Three entries with wear "0.10", "0.11" and "0.12", and no outcomes.
        val contract = api.state.addContract(me, "Redlines", List(3) { ContractState.Entry(ak.id, "A$it", "0.1$it") }, emptyList(), state = "PRIVATE")

        val screen = openEditor(contract.id).get()
        api.awaitText(screen, "Redlines")

        // Opening the editor fills the shared state, which is read here directly rather than
        // through views.
        val ingredients = BrameDorContractState.ingredients
        // Wear and asset ids come from the saved contract, while price and collection name come
        // from the server's sell order and goods info seeded above.
        assertEquals(listOf("0.10", "0.11", "0.12"), ingredients.map { it.float })
        assertEquals(listOf("A0", "A1", "A2"), ingredients.map { it.realAssetId })
        assertEquals(List(3) { "12.50" }, ingredients.map { it.price })
        assertEquals(List(3) { "The Phoenix Collection" }, ingredients.map { it.itemSetName })
    }

    @Test
    fun theCuratedSlotOfAContractStartedOnAGoodsPageCannotBeRemoved() {
        api.signInApp()
        val (ak, _) = phoenixGoods()
        // Two ingredients, A0 and A1, made in the test rather than on the server.
        val entries = List(2) { CustomizeGoods(id = "A$it", goodsId = ak.id, name = ak.name, float = "0.2$it", assetId = "A$it") }
        // Starts the contract straight in the shared state; the editor below is then built with a
        // null id.
        BrameDorContractState.startContract(entries.toMutableList(), mutableListOf(), null, "New", true,
            ContractStrategy(BrameDorContractStrategy.Custom, 0))
        val screen = Robolectric.buildActivity(BrameDorContractDetailEditActivity::class.java,
            BrameDorContractDetailEditActivity.createIntent(hostScreen(), null)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // Waits until at least one editable card is shown and returns all of them in tree order.
        fun removeButtons() = api.awaitMain { idleFor(50); shownViews(list, EditableAssetView::class.java).filter { it.isEditable }.takeIf { it.isNotEmpty() } }

        // Removing the first card is refused with a toast and leaves both entries.
        removeButtons().first().editView.performClick()
        idleFor()
        assertEquals(screen.getString(R.string.ingredient_not_removable), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("A0", "A1"), BrameDorContractState.ingredients.map { it.id })

        // The second card can be removed, which leaves only A0.
        removeButtons()[1].editView.performClick()
        idleFor()
        assertEquals(listOf("A0"), BrameDorContractState.ingredients.map { it.id })
    }

    @Test
    fun ownGoodsDefinedInTheGoodsSelectionFillAFreeSlot() {
        val me = api.signInApp()
        val (ak, _) = phoenixGoods()
        val contract = addNineRedlines(me, ak)
        val editor = openEditor(contract.id)
        api.awaitText(editor.get(), "Nine Redlines")
        val selectionIntent = tapCard(editor.get(), editor.get().getString(R.string.contract_detail_empty_slot))
        editor.pause().stop()

        // The selection's own-goods page: its entry defines a goods (found by name) with a wear value.
        val selection = Robolectric.buildActivity(ContractGoodsSelectionActivity::class.java, selectionIntent).setup()
        val picker = selection.get()
        api.showTab(picker, picker.getString(R.string.contract_selection_customize))
        // Waits for a card with the given name on the selection's window.
        fun card(name: String) = api.awaitMain { idleFor(50); shownViews(picker.window.decorView, EditableAssetView::class.java).firstOrNull { it.assetView?.nameText == name } }
        card(picker.getString(R.string.customize_entry_name)).assetView!!.performClick()
        val customizeIntent = shadowOf(picker).nextStartedActivity
        assertEquals(TradeUpContractSelectorCustomizeActivity::class.java.name, customizeIntent.component?.className)
        selection.pause().stop()
        val customize = Robolectric.buildActivity(TradeUpContractSelectorCustomizeActivity::class.java, customizeIntent).setup().get()
        // The first two shown EditTexts are taken as the search field and the wear field.
        val (search, float) = shownViews(customize.window.decorView, EditText::class.java)
        search.setText("ak-47")
        tap(customize, customize.getString(R.string.customize_goods_search))
        // The search result showing the AK's name is tapped to choose it.
        api.awaitText(customize, ak.name).performClick()
        float.setText("0.33")
        tap(customize, customize.getString(R.string.customize_goods_save))
        // Saving closes the customize screen.
        assertTrue(customize.isFinishing)

        // Back on the page, the goods shows; a tap adds it to the contract and closes the selection.
        selection.restart().start().resume()
        card(ak.name).assetView!!.performClick()
        idleFor()
        assertTrue(picker.isFinishing)
        // The defined goods is appended last with the typed wear "0.33", which makes ten
        // ingredients.
        val added = BrameDorContractState.ingredients.last()
        assertEquals(listOf(ak.id, "0.33"), listOf(added.goodsId, added.float))
        assertEquals(10, BrameDorContractState.ingredients.size)
    }

    @Test
    fun aLongPressOnOwnGoodsInTheGoodsSelectionSwitchesToEditingWithoutAddingThem() {
        val me = api.signInApp()
        val (ak, _) = phoenixGoods()
        val contract = addNineRedlines(me, ak)
        val editor = openEditor(contract.id)
        api.awaitText(editor.get(), "Nine Redlines")
        val selectionIntent = tapCard(editor.get(), editor.get().getString(R.string.contract_detail_empty_slot))
        editor.pause().stop()
        val selection = Robolectric.buildActivity(ContractGoodsSelectionActivity::class.java, selectionIntent).setup()
        val picker = selection.get()
        api.showTab(picker, picker.getString(R.string.contract_selection_customize))
        fun card(name: String) = api.awaitMain { idleFor(50); shownViews(picker.window.decorView, EditableAssetView::class.java).firstOrNull { it.assetView?.nameText == name } }
        card(picker.getString(R.string.customize_entry_name)).assetView!!.performClick()
        val customizeIntent = shadowOf(picker).nextStartedActivity
        selection.pause().stop()
        val customize = Robolectric.buildActivity(TradeUpContractSelectorCustomizeActivity::class.java, customizeIntent).setup().get()
        val (search, float) = shownViews(customize.window.decorView, EditText::class.java)
        search.setText("ak-47")
        tap(customize, customize.getString(R.string.customize_goods_search))
        api.awaitText(customize, ak.name).performClick()
        float.setText("0.33")
        tap(customize, customize.getString(R.string.customize_goods_save))
        selection.restart().start().resume()

        // A long press: down, held past the long-press time, then up.
        val goodsCard = card(ak.name).assetView!!
        idleFor(600)
        val down = SystemClock.uptimeMillis()
        // x and y are the card's centre, so the press stays inside the view.
        val (x, y) = goodsCard.width / 2f to goodsCard.height / 2f
        goodsCard.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        idleFor(1000)
        // The up reuses the down's time as its downTime and is sent after 1000 ms on the idled
        // clock, so the view sees one held press.
        goodsCard.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idleFor()

        // Nothing started, the selection still open, still nine ingredients, and the card now
        // editable.
        assertEquals(null, shadowOf(picker).nextStartedActivity?.component?.className)
        assertTrue(!picker.isFinishing)
        assertEquals(9, BrameDorContractState.ingredients.size)
        assertTrue(card(ak.name).isEditable)
    }

    /** [user]'s private contract "Nine Redlines": nine of [goods], one slot free. */
    private fun addNineRedlines(user: ServerState.User, goods: ServerState.Goods) =
        api.state.addContract(user, "Nine Redlines", List(9) { ContractState.Entry(goods.id, "A$it", "0.2$it") }, emptyList(), state = "PRIVATE")

    /** Saves the contract on the editor [screen] as [title] and waits for the editor to close. */
    private fun saveAs(screen: Activity, title: String) {
        tap(screen, screen.getString(R.string.save_contract))
        // After the save tap, the latest dialog is the title dialog.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.titleInput).setText(title)
        dialog.findViewById<View>(R.id.titleConfirm).performClick()
        // The wait ends only when the editor is finishing after the save.
        api.awaitMain { idleFor(50); screen.isFinishing.takeIf { it } }
    }

    /** Scrolls the editor [screen] to the card named [name] and taps it; gives the intent of the screen it starts. */
    private fun tapCard(screen: Activity, name: String): android.content.Intent {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // Walks positions from last to first, scrolling each into layout, and stops at the first
        // one whose shown cards include the name, so a card near the end is found after one
        // scroll.
        val card = (list.adapter!!.itemCount - 1 downTo 0).firstNotNullOfOrNull { position ->
            list.scrollToPosition(position)
            idleFor()
            shownViews(list, EditableAssetView::class.java).firstOrNull { it.assetView?.nameText == name }
        } ?: throw AssertionError("no card \"$name\" shown")
        card.assetView!!.performClick()
        return shadowOf(screen).nextStartedActivity
    }

    /** Turns the trade-up community and publishing on for [user], and syncs the app's switches as it does. */
    private fun allowPublishing(user: ServerState.User) {
        // Replaces the user's whole meta map with just these two switches set on.
        api.state.userMeta[user.id] = mutableMapOf<String, Any?>("allow_csgo_trade_up_community" to true, "allow_csgo_trade_up_publish" to true)
        var synced = false
        // Dispatchers.Unconfined runs the coroutine on this thread until its first suspension; the
        // flag records when the sync has returned.
        CoroutineScope(Dispatchers.Unconfined).launch {
            SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_CSGO_TRADE_UP_COMMUNITY, SwitchSettings.Key.ALLOW_CSGO_TRADE_UP_PUBLISH)
            synced = true
        }
        // Waits until the flag is set, so no screen opens before the switches are in the app.
        api.awaitMain { synced.takeIf { it } }
    }

    /**
     * The seeded AK-47 (classified) and AWP (covert) as goods of one collection, so that ten of the
     * first trade up into the second.
     */
    private fun phoenixGoods(): List<ServerState.Goods> {
        // Takes the first two csgo goods in the seeded order; fewer than two make the
        // destructuring throw.
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }
        // Tags type, quality and rarity for each goods.
        api.state.inventory.goodsTags[ak.id] = mapOf("type" to "csgo_type_rifle", "quality" to "normal", "rarity" to "legendary_weapon")
        api.state.inventory.goodsTags[awp.id] = mapOf("type" to "csgo_type_sniperrifle", "quality" to "normal", "rarity" to "ancient_weapon")
        // Both goods go into one collection, the AK as Classified and the AWP as Covert; the
        // collection name is what the opened-contract test reads back as itemSetName.
        api.state.tradeUpContracts.goodsInfo[ak.id] = ContractState.GoodsInfo("The Phoenix Collection", "Classified", listOf("0.10", "0.70"))
        api.state.tradeUpContracts.goodsInfo[awp.id] = ContractState.GoodsInfo("The Phoenix Collection", "Covert", listOf("0.18", "1.00"))
        return listOf(ak, awp)
    }

    /** Opens the contract [id] by its entry and taps its Edit button; returns the editor it opens. */
    private fun openEditor(id: String): ActivityController<BrameDorContractDetailEditActivity> {
        val host = hostScreen()
        // Opens the detail screen through the entry launcher, with the contract id encoded as JSON
        // in the params.
        EntryLauncher.launch(host, Entry(type = Entry.Type.CONTRACT_DETAIL.value, gameCompat = "csgo",
            params = FormEncoder.toJson(ContractDetailParams(id))))
        val detail = Robolectric.buildActivity(BrameDorContractDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        tap(detail, detail.getString(R.string.contract_detail_edit))
        val intent = shadowOf(detail).nextStartedActivity
        // The Edit button must start the editor with the contract id under "id".
        assertEquals(BrameDorContractDetailEditActivity::class.java.name, intent.component?.className)
        assertEquals(id, intent.getStringExtra("id"))
        // Returned as a controller so that tests can pause and restart the editor around pickers.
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
