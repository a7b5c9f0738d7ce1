/*
 * Three Robolectric tests on binding a bank card, each for a signed-in user whose supported banks
 * are seeded into api.state. The first launches the bind screen through an ActivityLaunchable that
 * only records the intent, and checks that a number the server refuses leaves a toast and keeps
 * the submit button enabled. The second hosts BankCardSupportListFragment directly and checks the
 * letter headers and the result the host finishes with. The third joins the two: the bind screen
 * asks the list activity for a bank, the list's result is handed back by hand, and confirming a
 * card number must leave exactly one bound card on the server.
 */
package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText
import app.listing.router.BankCardNavigator
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.ps.sparrow.activity.ActivityLaunchable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.SupportedBank
import server.boundCards
import server.supportedBanks

/**
 * Binding a card starts with the server's look-up of its number: a card of a bank not supported is
 * refused with the server's reason; the supported banks list under their index letters and the one
 * picked goes back to the screen that asked. The e-pay SDK binds the card of the bank picked.
 */
@RunWith(RobolectricTestRunner::class)
class BankCardBindActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun aCardOfABankNotSupportedIsRefusedWithTheServersReason() {
        api.signInApp()
        // A single supported bank is seeded before the screen opens.
        api.state.supportedBanks.add(SupportedBank("ICBC", "Industrial Bank", "I", "6222"))
        var started: Intent? = null
        // The launchable keeps the intent and starts nothing, so the screen is built from it
        // below.
        BankCardNavigator.startBindBankCard(object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = RuntimeEnvironment.getApplication()
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
        })
        val screen = Robolectric.buildActivity(BankCardBindActivity::class.java, started!!).setup().get()
        idleFor(1000)

        screen.findViewById<EditText>(R.id.cardNumber).setText("6011000000000004")
        screen.findViewById<android.view.View>(R.id.submit).performClick()
        // The wait ends when any toast exists, and its text is checked next.
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast() }

        // The toast text is the refusal reason the test expects from the server's look-up.
        assertEquals("This bank's cards are not supported", ShadowToast.getTextOfLatestToast())
        // Submit stays enabled after the refusal, so another number can be sent.
        assertTrue(screen.findViewById<android.view.View>(R.id.submit).isEnabled)
    }

    @Test
    fun supportedBanksListUnderTheirLettersAndThePickedOneIsHandedBack() {
        api.signInApp()
        // Two banks under A and one under C, so the A group has a row after its first whose header
        // must be hidden.
        api.state.supportedBanks += listOf(
            SupportedBank("ABC", "Agricultural Bank", "A", "6228"),
            SupportedBank("ACB", "Asia Commerce Bank", "A", "6229"),
            SupportedBank("CCB", "Construction Bank", "C", "6217"),
        )
        val host = hostScreen()
        // commitNow attaches the fragment at once, before the rows are searched.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, BankCardSupportListFragment.create()).commitNow()

        // Each letter heads the first bank of its group only.
        val construction = rowOf(api.awaitText(host, "Construction Bank"))
        // Construction Bank is the first of the C group, so its header shows C.
        assertEquals("C", construction.findViewById<android.widget.TextView>(R.id.header).text.toString())
        assertTrue(construction.findViewById<android.view.View>(R.id.header).isShown)
        val second = rowOf(api.awaitText(host, "Asia Commerce Bank"))
        // Asia Commerce Bank follows Agricultural Bank under A, so its header is hidden.
        assertTrue(!second.findViewById<android.view.View>(R.id.header).isShown)

        idleFor(1000)
        construction.findViewById<android.view.View>(R.id.bankInfoContainer).performClick()
        idleFor(100)
        // Picking a bank finishes the host with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        // The bank's id, not its name, goes back under the extra "bank id".
        assertEquals("CCB", shadowOf(host).resultIntent.getStringExtra("bank id"))
        assertTrue(host.isFinishing)
    }

    @Test
    fun aCardIsBoundThroughTheSdkWithTheBankPickedFromTheList() {
        val user = api.signInApp()
        api.state.supportedBanks += listOf(SupportedBank("ABC", "Agricultural Bank", "A", "6228"), SupportedBank("CMB", "Merchants Bank", "M", "6225"))
        val host = hostScreen()
        // Here the host is a real activity, so the started intent is read from its shadow.
        BankCardNavigator.startBindBankCard(host)
        val screen = Robolectric.buildActivity(BankCardBindActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        screen.findViewById<android.view.View>(R.id.bankName).performClick()
        // Tapping the bank name starts the list screen, and its intent is kept to pair the result
        // with the request.
        val pickIntent = shadowOf(screen).nextStartedActivity
        val list = Robolectric.buildActivity(BankCardSupportListActivity::class.java, pickIntent).setup().get()
        val merchants = rowOf(api.awaitText(list, "Merchants Bank"))
        idleFor(1000)
        merchants.findViewById<android.view.View>(R.id.bankInfoContainer).performClick()
        // The list's result is delivered by hand, after which the bind screen shows the picked
        // bank's name.
        shadowOf(screen).receiveResult(pickIntent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("Merchants Bank", screen.findViewById<android.widget.TextView>(R.id.bankName).text.toString())

        screen.findViewById<EditText>(R.id.cardNumber).setText("6225880000001234")
        idleFor(1000)
        screen.findViewById<android.view.View>(R.id.submit).performClick()
        // Submitting opens an AppCompat AlertDialog, and the wait ends once it is showing.
        val confirm = api.awaitMain { idleFor(50); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // singleOrNull gives null both when there is no card and when there are two, so the wait
        // succeeds only on exactly one card for this user.
        val card = api.awaitMain { idleFor(50); api.state.boundCards.singleOrNull { it.userId == user.id } }
        // The card is bound under the picked bank's id with the full number that was typed.
        assertEquals("CMB" to "6225880000001234", card.bankId to card.number)
        api.awaitMain { idleFor(50); screen.isFinishing.takeIf { it } }
    }
}
