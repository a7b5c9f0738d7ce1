/*
 * Seeds the server's direct-payment record for the user, opens the wallet through its entry, and
 * follows the receiving-account settings link. On the settings page, three rows are found by their
 * title text, and each status label is compared with the expected state. A tap on the first row
 * must start another activity.
 */
package com.netease.buff.settings_preferences.ui.collection

import android.view.View
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.wallet.activity.WalletActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.DirectPaymentRoutes
import server.directPaymentOf

/** The wallet's receiving-account settings list each account with where it stands, and a tap opens the account's page. */
@RunWith(RobolectricTestRunner::class)
class CollectionSettingsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun walletOpensTheReceivingAccountsWithTheirStates() {
        val user = api.signInApp()
        // Sets an account, zftState to SUCCESS and walletState to IN_REVIEW on the user's
        // direct-payment record before any screen opens.
        api.state.directPaymentOf(user.id).apply {
            alipayAccount = "tester@example.com"
            zftState = DirectPaymentRoutes.SUCCESS
            walletState = DirectPaymentRoutes.IN_REVIEW
        }

        val host = hostScreen()
        Entry(type = Entry.Type.WALLET.value).launch(host)
        // The wallet is built from the intent the entry started on the host.
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(1000)
        wallet.findViewById<View>(R.id.collectionSettings).performClick()
        val started = shadowOf(wallet).nextStartedActivity
        assertEquals(CollectionSettingsActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(CollectionSettingsActivity::class.java, started).setup().get()

        // Waiting for the first title means the later findText lookups run against a loaded list.
        val zft = rowOf(api.awaitText(page, "Alipay direct payment"))
        assertEquals(listOf("Opened"), statusOf(zft))
        assertEquals(listOf("Under review"), statusOf(rowOf(findText(page, "Alipay")!!)))
        assertEquals(listOf("Not opened"), statusOf(rowOf(findText(page, "E-pay account")!!)))

        idleFor(1000)
        zft.performClick()
        // Only that some activity started is checked, not which one.
        assertNotNull(shadowOf(page).nextStartedActivity)
    }

    /**
     * Reads the row's status label text and wraps it in a one-item list to compare with the
     * expected list.
     */
    private fun statusOf(row: View): List<String> = listOf(row.findViewById<android.widget.TextView>(R.id.status).text.toString())
}
