/*
 * Puts pay-password and Alipay free-pay flags in the user's meta on the in-memory server, and
 * syncs them into SwitchSettings as login would. The test then opens the payment settings from a
 * host screen through PaymentRouter. Once the password section's status text has loaded, it checks
 * that the page stayed open and that each section's status matches its flag: enabled for the pay
 * password, disabled for Alipay free pay.
 */
package com.netease.buff.pay_settings.ui

import android.view.View
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.PaymentRouter

/** The payment settings page shows the user's pay password and Alipay free pay switches as the server holds them. */
@RunWith(RobolectricTestRunner::class)
class PaySettingsEntryActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun pageShowsThePayPasswordOnAndAlipayFreePayOff() {
        val user = api.signInApp()
        // putAll adds these keys to any meta the user already has. Both entry flags are true so
        // both sections apply, and allow_alipay_free_pay is false so that section should read
        // disabled.
        api.state.userMeta.getOrPut(user.id) { LinkedHashMap() }.putAll(mapOf(
            "allow_pay_password_entry" to true, "allow_pay_password" to true, "allow_pay_password_recently" to true,
            "allow_alipay_free_pay_entry" to true, "allow_alipay_free_pay" to false,
        ))
        // The app learns the switches from the user meta, as it does after login.
        var synced = false
        // With Dispatchers.Unconfined the sync starts on this thread; the flag set after it lets
        // the next line wait until a suspended sync has finished.
        CoroutineScope(Dispatchers.Unconfined).launch { SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_PAY_PASSWORD_ENTRY); synced = true }
        api.awaitMain { synced.takeIf { it } }

        val host = hostScreen()
        PaymentRouter.startPaymentSettings(host)
        val page = Robolectric.buildActivity(PaySettingsEntryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val password = page.findViewById<View>(R.id.passwordSection)
        val alipay = page.findViewById<View>(R.id.alipaySection)
        // The status text is empty until the page has loaded the settings, so the wait ends at the
        // first non-empty text.
        api.awaitMain { idleFor(100); password.findViewById<TextView>(R.id.status).text.toString().takeIf { it.isNotEmpty() } }

        // Checks that the page did not close itself, as it could if the user's settings made it
        // unavailable.
        assertFalse(page.isFinishing)
        assertEquals(page.getString(R.string.status_enabled), password.findViewById<TextView>(R.id.status).text.toString())
        assertEquals(page.getString(R.string.status_disabled), alipay.findViewById<TextView>(R.id.status).text.toString())
    }
}
