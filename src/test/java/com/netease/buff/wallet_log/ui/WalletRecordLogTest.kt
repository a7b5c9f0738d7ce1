/*
 * Seeds recharges and a withdrawal for the signed-in user plus one recharge of another user, then
 * opens each record page through its Entry and compares the row descriptions. The helper opens a
 * fresh page for each entry type, so the two checks don't share a screen.
 */
package com.netease.buff.wallet_log.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Recharge
import server.ServerState
import server.Withdrawal
import server.recharges
import server.withdrawals
import java.math.BigDecimal

/** The recharge and withdraw records (Entry `recharge_log`, `withdraw_log`) list the user's own recharges and withdrawals. */
@RunWith(RobolectricTestRunner::class)
class WalletRecordLogTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun eachRecordLogListsItsOwnMovements() {
        val user = api.signInApp()
        // Any user but the signed-in one; its recharge R2 must not show on the user's page.
        val other = api.state.users.values.first { it.id != user.id }
        api.state.recharges["R1"] = Recharge("R1", user.id, BigDecimal("50.00"), "alipay", ServerState.now() - 60)
        api.state.recharges["R2"] = Recharge("R2", other.id, BigDecimal("7.00"), "alipay")
        api.state.withdrawals.add(Withdrawal(user.id, "C1", BigDecimal("20.00"), BigDecimal("0.20")))

        // A single description here shows that R2, which belongs to the other user, is left out.
        assertEquals(listOf("Recharge by alipay"), descriptions(Entry.Type.RECHARGE_LOG))
        assertEquals(listOf("Withdrawal to card C1"), descriptions(Entry.Type.WITHDRAW_LOG))
    }

    /** The descriptions of the rows on the records page that [type] opens. */
    private fun descriptions(type: Entry.Type): List<String> {
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = type.value))
        val page = Robolectric.buildActivity(WalletRecordLogActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.list)
        // Only rows attached to the list are read, through childCount. The takeIf turns an empty
        // read into null, so the block yields no answer while no rows are bound yet.
        return api.awaitMain {
            idleFor(100)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.desc)?.text?.toString() }.takeIf { it.isNotEmpty() }
        }
    }
}
