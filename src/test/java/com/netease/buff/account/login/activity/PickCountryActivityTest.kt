/*
 * Launches the country picker for a result from a host screen and builds it from the intent the
 * host recorded. Once the server's list shows Hong Kong, the test taps that row. It then checks
 * that the picker finishes with RESULT_OK and a calling code that parseCountryResult can read. No
 * account is signed in for this test.
 */
package com.netease.buff.account.login.activity

import android.app.Activity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Picking a country from the server's list returns its calling code to the screen that asked. */
@RunWith(RobolectricTestRunner::class)
class PickCountryActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun pickedCountryReturnsItsCallingCode() {
        val host = hostScreen()
        // Request code 7 must come back on the recorded start, which shows that launchForResult
        // passes it through.
        PickCountryActivity.launchForResult(host, 7)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        val picker = Robolectric.buildActivity(PickCountryActivity::class.java, started.intent).setup().get()

        // awaitText waits for the row to appear, since the list comes from the server.
        rowOf(api.awaitText(picker, "Hong Kong")).performClick()
        api.awaitMain { idleFor(100); picker.isFinishing.takeIf { it } }

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The code is read without a plus sign, unlike the +852 the login form shows.
        assertEquals("852", PickCountryActivity.parseCountryResult(shadowOf(picker).resultIntent))
    }
}
