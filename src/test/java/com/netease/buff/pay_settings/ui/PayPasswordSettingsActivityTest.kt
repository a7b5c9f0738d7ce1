/*
 * Checks two writes from the pay password settings page. First, the free pay switch is tapped and
 * the server's user meta records the change. Second, a password is set: the SMS code goes into a
 * dialog, the real-name screen takes a name and ID digits matching the user's certified cert, and
 * the new password goes into a second dialog. The entry flag is synced into SwitchSettings before
 * the payment settings are opened from a host screen, and each screen is built from the intent its
 * predecessor started.
 */
package com.netease.buff.pay_settings.ui

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
import router.PaymentRouter
import server.ZhimaCert
import server.payPasswordCodes
import server.zhimaCerts

/**
 * From the payment settings: free pay is switched on at the server, and a pay password is set through the SMS code
 * and, for a user whose real name is verified, the name and the last six ID digits.
 */
@RunWith(RobolectricTestRunner::class)
class PayPasswordSettingsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun freePayIsSwitchedAndAPasswordIsSetAfterTheRealNameCheck() {
        val user = api.signInApp()
        user.realName = "Li Lei"
        // The certified cert's name matches the one typed on the real-name screen, and its ID
        // string ends in the six digits typed there.
        api.state.zhimaCerts += ZhimaCert("ZC1", user.id, "Li Lei", "110101199001011234", certified = true)
        // getOrPut creates the user's meta map when none exists, so the flag is added without
        // replacing other keys.
        api.state.userMeta.getOrPut(user.id) { LinkedHashMap() }["allow_pay_password_entry"] = true
        var synced = false
        // An Unconfined launch starts sync at once on this thread; sync may suspend, so the flag
        // marks its end and the next line waits for it.
        CoroutineScope(Dispatchers.Unconfined).launch { SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_PAY_PASSWORD_ENTRY); synced = true }
        api.awaitMain { synced.takeIf { it } }

        val host = hostScreen()
        PaymentRouter.startPaymentSettings(host)
        val entry = Robolectric.buildActivity(PaySettingsEntryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The password section is clicked only once it is shown, which needs the synced entry
        // flag.
        api.awaitMain { idleFor(100); entry.findViewById<View>(R.id.passwordSection).takeIf { it.isShown } }.performClick()
        val page = Robolectric.buildActivity(PayPasswordSettingsActivity::class.java, shadowOf(entry).nextStartedActivity).setup().get()
        val freePay = page.findViewById<View>(R.id.freePaySwitch)
        // The switch shows while the page loads; it answers a tap once the load is over (the loading view gone).
        api.awaitMain { idleFor(100); freePay.takeIf { it.isShown && !page.findViewById<View>(R.id.stateView).isShown } }

        freePay.performClick()
        // Waits until the server holds the free pay flag as true for this user.
        api.awaitMain { idleFor(100); api.state.userMeta[user.id]?.get("allow_free_pay_password")?.takeIf { it == true } }

        page.findViewById<View>(R.id.setPassword).performClick()
        // The SMS code is read from the server's record for this user and typed into the dialog
        // that asks for it.
        val code = api.awaitMain { idleFor(100); api.state.payPasswordCodes[user.id] }
        answer(code)
        // The page starts the real-name screen after the code is accepted; its intent is built
        // into that screen, then handed back with receiveResult.
        val realNameIntent = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        val realName = Robolectric.buildActivity(PayPasswordRealNameActivity::class.java, realNameIntent).setup().get()
        realName.findViewById<EditText>(R.id.realNameEditText).setText("Li Lei")
        realName.findViewById<EditText>(R.id.lastSixDigitsEditText).setText("011234")
        realName.findViewById<View>(R.id.doneButton).performClick()
        api.awaitMain { idleFor(100); realName.isFinishing.takeIf { it } }
        // The built activities do not pass results to one another, so the real-name screen's
        // result code is delivered to the page by hand with no data.
        shadowOf(page).receiveResult(realNameIntent, shadowOf(realName).resultCode, null)

        // This second dialog takes the new password, which the server then stores in plain form
        // for the assertion.
        answer("135790")
        api.awaitMain { idleFor(100); api.state.payPasswords[user.id] }
        assertEquals("135790", api.state.payPasswords[user.id])
    }

    /** Types [text] into the shown dialog's field and confirms it. */
    private fun answer(text: String) {
        // Polls until the newest dialog is a showing AlertDialog, so a dialog already dismissed is
        // not typed into.
        val dialog = api.awaitMain { idleFor(100); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // single() needs exactly one shown EditText in the dialog.
        shownViews(dialog.window!!.decorView, EditText::class.java).single().setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}
