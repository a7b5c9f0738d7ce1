/*
 * Checks that the contract list entry shows only the signed-in user's own open and private
 * contracts, not their deleted ones or another user's. It then checks that tapping a row opens
 * that contract's detail. Contracts are seeded straight into the fake server state before the
 * screen is launched. The test launches the list through the entry launcher and builds the
 * activity from the intent the host screen started. It waits for the expected titles to load,
 * asserts that the excluded ones are absent, and clicks the private contract's row to check the
 * detail intent.
 */
package com.netease.buff.tradeUpContract.ui.list

import com.netease.buff.brameDorContract.ui.detail.BrameDorContractDetailActivity
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ContractState
import server.addContract

/**
 * The contract list entry shows the user's own contracts, private ones included, but not deleted
 * ones nor other users' contracts; a tapped contract opens its detail.
 */
@RunWith(RobolectricTestRunner::class)
class TradeUpContractListTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Signs out after each test so the next one starts signed out.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun listShowsOwnContractsAndOpensOne() {
        val me = api.signInApp()
        // Throws NoSuchElementException if the seeded users have no nickname "Seller".
        val other = api.state.users.values.first { it.nickname == "Seller" }
        // Destructuring takes the first two csgo goods and throws if fewer than two exist.
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }
        // Each contract holds ten entries of the first goods, each tagged with the title plus its
        // index ("Mine public0" through "Mine public9"), and one entry of the second goods.
        fun add(author: server.ServerState.User, title: String, state: String) =
            api.state.addContract(author, title, List(10) { ContractState.Entry(ak.id, "$title$it") }, listOf(ContractState.Entry(awp.id)), state)
        add(me, "Mine public", "OPEN")
        val hidden = add(me, "Mine private", "PRIVATE")
        add(me, "Mine deleted", "DELETE")
        add(other, "Someone else's", "OPEN")

        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.CONTRACT_LIST.value))
        // The list activity is built from the intent the launcher started on the host, so the
        // entry routing is exercised too.
        val screen = Robolectric.buildActivity(TradeUpContractListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitText(screen, "Mine public")
        // The private contract's row is kept so it can be tapped once both expected titles have
        // loaded.
        val row = rowOf(api.awaitText(screen, "Mine private"))
        assertNull(findText(screen, "Mine deleted"))
        assertNull(findText(screen, "Someone else's"))

        row.performClick()
        // Lets the click's work run before the started intent is read.
        idleFor()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(BrameDorContractDetailActivity::class.java.name, opened.component?.className)
        // The detail opens with the hidden contract's id in the "id" extra.
        assertEquals(hidden.id, opened.getStringExtra("id"))
    }
}
