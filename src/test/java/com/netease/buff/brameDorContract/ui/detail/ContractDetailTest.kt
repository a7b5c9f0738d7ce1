/*
 * Seeds a contract on the test server, opens its detail screen the way an entry link does, and
 * waits for the expected texts to appear. openByEntry hands a contract entry to EntryLauncher from
 * a host screen, then builds the activity that launch started as BrameDorContractDetailActivity.
 * Expected prices come from the server's own on-sale listings and are checked against the price
 * texts of the cards on screen. Each test signs in first, and signOutApp runs after it.
 */
package com.netease.buff.brameDorContract.ui.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.model.jumper.ContractDetailParams
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.tradeUpContract.ui.detail.ContractDetailAdapter
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import price.PriceFormatter
import server.ContractState
import server.addContract
import ui.dialog.FormEncoder

/**
 * A trade-up contract opened by its entry shows its title, its ingredients and its possible
 * outcomes as the server holds them, each goods with its current price; one the user may not see
 * shows the server's message, and a retry loads it once it is public.
 */
@RunWith(RobolectricTestRunner::class)
class ContractDetailTest {

    /**
     * Holds the server state that each test seeds before opening a screen and changes afterwards
     * to alter what the next request returns.
     */
    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun contractEntryShowsTitleIngredientsAndOutcomes() {
        api.signInApp()
        // Takes the first three csgo goods in the map's order; the destructuring throws if there
        // are fewer than three.
        val (ak, awp, glock) = api.state.goods.values.filter { it.game == "csgo" }
        val author = api.state.users.values.first { it.nickname == "Seller" }
        // Four ingredients: three of ak, with the string pairs A0/0.20, A1/0.21 and A2/0.22, and
        // one of glock, so ak forms a group of three.
        val contract = api.state.addContract(
            author, "Cheap Asiimov",
            ingredients = List(3) { ContractState.Entry(ak.id, "A$it", "0.2$it") } + ContractState.Entry(glock.id, "G1", "0.07"),
            outcomes = listOf(ContractState.Entry(awp.id))
        )

        val screen = openByEntry(contract.id)

        api.awaitText(screen, "Cheap Asiimov")
        api.awaitText(screen, screen.getString(R.string.contract_detail_ingredients))
        api.awaitText(screen, ak.name)
        // Entries of the same goods are one group with their count.
        api.awaitText(screen, screen.getString(R.string.contract_detail_group_count, 3))
        api.awaitText(screen, glock.name)
        // Passes if any shown card carries the formatted lowest price; other cards may show other
        // prices.
        assertPriceShown(screen, lowestPrice(ak.id))

        // The outcomes follow the ingredients further down the list.
        val list = shownViews(screen.window.decorView, RecyclerView::class.java).single { it.adapter is ContractDetailAdapter }
        // Scrolls to the last adapter position so the outcome rows get bound; idleFor lets the
        // layout pass run before the waits.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleFor()
        api.awaitText(screen, screen.getString(R.string.contract_detail_outcomes))
        api.awaitText(screen, awp.name)
        assertPriceShown(screen, lowestPrice(awp.id))
    }

    @Test
    fun contractNotShownToTheUserShowsTheServerMessageAndRetryLoadsItOncePublished() {
        api.signInApp()
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }
        val author = api.state.users.values.first { it.nickname == "Seller" }
        // Ten ingredients of one goods and the state PRIVATE, which the server refuses to show to
        // this user.
        val contract = api.state.addContract(author, "Not yet public",
            List(10) { ContractState.Entry(ak.id, "A$it") }, listOf(ContractState.Entry(awp.id)), state = "PRIVATE")

        val screen = openByEntry(contract.id)
        // The returned view is the message itself; its parent is clicked below as the retry.
        val failure = api.awaitText(screen, "No contract ${contract.id}")
        assertNull(findText(screen, "Not yet public"))

        // Changes the shared server object in place, so the retry's request now finds the contract
        // public.
        contract.state = "OPEN"
        (failure.parent as View).performClick()
        api.awaitText(screen, "Not yet public")
        api.awaitText(screen, ak.name)
    }

    /** Opens the contract [id] by its entry, as a link or a contract row does. */
    private fun openByEntry(id: String): BrameDorContractDetailActivity {
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.CONTRACT_DETAIL.value, gameCompat = "csgo",
            params = FormEncoder.toJson(ContractDetailParams(id))))
        return Robolectric.buildActivity(BrameDorContractDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Picks the minimum on-sale price as a BigDecimal, then formats it as a double; listings at
     * 12.50 and 9.99 give the formatted 9.99. With no listings, minOf throws.
     */
    private fun lowestPrice(goodsId: String): String =
        PriceFormatter.formatPrice(api.state.onSale(goodsId).minOf { it.price.toBigDecimal() }.toDouble())

    private fun assertPriceShown(screen: android.app.Activity, price: String) {
        val prices = shownCards(screen.window.decorView).map { it.priceText }
        assertTrue("$price not among $prices", price in prices)
    }
}
