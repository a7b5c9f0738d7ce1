/*
 * Drives the login devices page under Robolectric against the test API server rule's in-memory
 * state. Each test seeds sessions and device records in api.state, opens the page through
 * openDevices, and waits until the expected number of device rows is bound. The shared page field
 * is set only by openDevices, so a test must call it before reading page. Assertions compare the
 * row texts as shown, then read server state back, such as whether a session still exists after
 * the kick.
 */
package com.netease.buff.settings_account.devices

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LoginDevice
import server.logInOnDevice
import server.loginDevices

/**
 * The login devices page lists the account's devices from the server, this one marked and logged-in
 * ones before logged-out ones; another logged-in device is logged out from its own page.
 */
@RunWith(RobolectricTestRunner::class)
class LoginDevicesActivityTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Set by openDevices and read afterwards to pick up the activity a row tap starts; being
     * lateinit, reading it before openDevices throws.
     */
    private lateinit var page: LoginDevicesActivity

    @After
    fun tearDown() = signOutApp()

    @Test
    fun devicesListThisOneAndTheLoggedInBeforeTheLoggedOut() {
        val user = api.signInApp()
        // Logs in on a second device and closes that session at once, which gives a device that
        // should be listed as logged out.
        api.state.closeSession(api.state.logInOnDevice(user, "Old phone"))
        // The session the sign-in opened for this user; its key is reused for the device record
        // below, so that record describes the device the app itself runs as.
        val current = api.state.sessions.entries.first { it.value == user.id }.key
        api.state.loginDevices[current] = LoginDevice(current, user.id, "Pixel 8", "android", "Hangzhou")
        api.state.logInOnDevice(user, "iPad", platform = "ios")

        // Three rows are expected: the current device, the other logged-in device and the
        // logged-out one.
        val rows = openDevices(3)

        val local = rows[0].context.getString(R.string.login_device_local_text)
        // The current device comes first, with the local label appended after a space. The
        // logged-in device follows, and the logged-out one comes last even though it was seeded
        // first.
        assertEquals(listOf("Pixel 8 $local", "iPad", "Old phone"), rows.map { it.findViewById<TextView>(R.id.deviceName).text.toString() })
    }

    @Test
    fun anotherLoggedInDeviceIsLoggedOutFromItsPage() {
        val user = api.signInApp()
        val ipad = api.state.logInOnDevice(user, "iPad", platform = "ios")
        // The row is picked by its name, not its position, so this test does not depend on the
        // list's order.
        val row = openDevices(2).first { it.findViewById<TextView>(R.id.deviceName).text.toString() == "iPad" }

        // Waits past the views' click debounce before tapping the row.
        idleFor(1000)
        row.findViewById<View>(R.id.clickableArea).performClick()
        // Robolectric records the started intent instead of launching it, so the device page is
        // built from that intent by hand.
        val started = shadowOf(page).nextStartedActivity
        val device = Robolectric.buildActivity(DevicesLoginManagementActivity::class.java, started).setup().get()
        device.findViewById<View>(R.id.kick).performClick()

        // takeIf turns false into null, so the wait goes on until the device page is finishing
        // after the kick.
        api.awaitMain { idleFor(100); device.isFinishing.takeIf { it } }
        assertFalse(ipad in api.state.sessions)
        assertEquals(Activity.RESULT_OK, shadowOf(device).resultCode)
    }

    /** Opens the devices page with the intent the account settings' router (not in the build yet) starts it with, once it shows [count] rows. */
    private fun openDevices(count: Int): List<View> {
        page = Robolectric.buildActivity(LoginDevicesActivity::class.java, LoginDevicesActivity.createIntent(hostScreen())).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.list)
        // Only attached children that carry a deviceName view count as device rows. The wait ends
        // once exactly count such rows are bound.
        return api.awaitMain {
            idleFor(100)
            (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.deviceName) != null }.takeIf { it.size == count }
        }
    }
}
