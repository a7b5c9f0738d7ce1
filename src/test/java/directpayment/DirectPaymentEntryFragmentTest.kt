/*
 * Drives the wallet screen against the test server with the user's allow_open_alipay_zft meta set.
 * The first test binds an Alipay account and checks the settlement and wallet rows that follow.
 * The second returns from signing in Alipay and follows the review dialogs until the wallet
 * closes. Alipay is faked by registering a resolver for the exact launch URL on the package
 * manager. Before each row click, earlier started activities are drained, so the intent read
 * afterwards is the one the click started. All waiting goes through await, which idles the main
 * looper before each try.
 */
package directpayment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listing.router.WalletRouter
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.wallet.activity.WalletActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.directPaymentOf
import server.signAtAlipay

/** With the direct-payment switch on, the wallet shows the Alipay direct-payment state, binds an account and follows signing in Alipay. */
@RunWith(RobolectricTestRunner::class)
class DirectPaymentEntryFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun walletShowsTheOpenFormAndBindingMovesOnToSigningInAlipay() {
        val user = api.signInApp()
        // Turns the direct-payment switch on for this user before the wallet is opened.
        api.state.userMeta.getOrPut(user.id) { linkedMapOf() }["allow_open_alipay_zft"] = true
        val wallet = openWallet()

        val accountField = await { wallet.findViewById<EditText>(R.id.alipayAccountEditText)?.takeIf { it.isShown } }
        accountField.setText("alice@example.com")
        wallet.findViewById<View>(R.id.openDirectPayment).performClick()

        // The bind result on the server is checked only after the settlement row is shown.
        val zftRow = await { wallet.findViewById<View>(R.id.zftRow)?.takeIf { it.isShown } }
        assertEquals("alice@example.com", api.state.directPaymentOf(user.id).alipayAccount)
        assertFalse(accountField.isShown)
        assertEquals("Settlement account", zftRow.findViewById<TextView>(R.id.valueView).text.toString())
        assertEquals("Not opened", zftRow.findViewById<TextView>(R.id.statusView).text.toString())
        val walletRow = wallet.findViewById<View>(R.id.walletRow)
        // The wallet row shows the bound account masked, keeping its first three and last two
        // characters.
        assertEquals("ali************om", walletRow.findViewById<TextView>(R.id.valueView).text.toString())

        // Signing the wallet account hands over to the Alipay app.
        val launchUrl = "alipays://platformapi/startapp?appId=wallet&user=${user.id}"
        installAlipay(wallet, launchUrl)
        // Empties the queue of activities started so far, so the read after the click sees only
        // what the click started.
        while (shadowOf(wallet).nextStartedActivity != null) Unit
        walletRow.performClick()
        assertEquals(launchUrl, shadowOf(wallet).nextStartedActivity?.dataString)
    }

    @Test
    fun backFromSigningInAlipayTheStateIsUnderReviewAndTheUserIsAskedToWait() {
        val user = api.signInApp()
        api.state.userMeta.getOrPut(user.id) { linkedMapOf() }["allow_open_alipay_zft"] = true
        // The account is bound on the server beforehand, so the wallet opens on the rows instead
        // of the account form.
        api.state.directPaymentOf(user.id).alipayAccount = "alice@example.com"
        val controller = openWalletController()
        val wallet = controller.get()
        val zftRow = await { wallet.findViewById<View>(R.id.zftRow)?.takeIf { it.isShown } }
        val launchUrl = "alipays://platformapi/startapp?appId=zft&user=${user.id}"
        installAlipay(wallet, launchUrl)
        while (shadowOf(wallet).nextStartedActivity != null) Unit
        zftRow.performClick()
        assertEquals(launchUrl, shadowOf(wallet).nextStartedActivity?.dataString)

        // The user signs in the Alipay app and comes back.
        api.state.signAtAlipay(user.id, "zft")
        // Pausing and resuming the screen simulates coming back from Alipay; the status is
        // expected to update after it.
        controller.pause().resume()
        val status = zftRow.findViewById<TextView>(R.id.statusView)
        await { status.takeIf { it.text.toString() == "Under review" } }
        val asked = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // "I have signed": the sign URL still reports the review, so the user is told to wait.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The identity check against asked skips the first dialog, which may still be the latest
        // one while the next is being shown.
        val wait = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== asked && it.isShowing } }
        // Only checks that the wait message contains 5.
        assertTrue(wait.findViewById<TextView>(android.R.id.message)!!.text.contains("5"))
        wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        // Confirming the wait dialog is expected to close the wallet.
        assertTrue(wallet.isFinishing)
    }

    private fun openWallet(): WalletActivity = openWalletController().get()

    private fun openWalletController(): ActivityController<WalletActivity> {
        val host = hostScreen()
        WalletRouter.launchWallet(host)
        return Robolectric.buildActivity(WalletActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /**
     * Idles 100 ms before each read of value, for views and states that only appear after
     * main-thread work.
     */
    private fun <T : Any> await(value: () -> T?): T = api.awaitMain { idleFor(100); value() }

    /** The phone has the Alipay app, which opens [url]. */
    private fun installAlipay(context: Context, url: String) {
        // The intent must match what the screen sends, action VIEW with the BROWSABLE category and
        // this URL, for the registered resolve info to answer it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "com.alipay.mobile.quinox.SchemeLauncherActivity" }
        }
        shadowOf(context.packageManager).addResolveInfoForIntent(intent, info)
    }
}
