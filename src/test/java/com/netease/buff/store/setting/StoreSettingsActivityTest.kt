/*
 * Opens the store settings from the shelf's icon, building the started screen from the captured
 * intent and waiting until the store name is filled in. One test toggles a switch, waits until it
 * is enabled again, and then checks both the switch and the store record the server route holds
 * for the user. The other test works the same way. Teardown clears the shared store status and
 * signs out, so no test sees the previous one's store.
 */
package com.netease.buff.store.setting

import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.clickable
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.userCenter.model.StoreStatus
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
import server.StoreRoutes
import java.time.Duration

/** The store settings, opened by their icon on the store tab's shelf, show the seller's store from the server; switching it off closes the store there, and automatic closing starts at 23:00. */
@RunWith(RobolectricTestRunner::class)
class StoreSettingsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // Clears the store status held on the shared StoreStatus object, so the next test starts
        // with none.
        StoreStatus.update(null)
        signOutApp()
    }

    @Test
    fun switchingTheStoreOffClosesItOnTheServer() {
        val user = api.signInApp(nickname = "Shopkeeper")
        val page = open()
        val online = page.findViewById<SwitchCompat>(R.id.onlineSwitch)
        // The store loads: open, under no name of its own yet.
        assertEquals(page.getString(R.string.storeNamePlaceholder), page.findViewById<TextView>(R.id.storeName).text.toString())
        assertTrue(online.isChecked)

        online.performClick()
        // The switch is read only once it is enabled again, after the toggle's round trip.
        api.awaitMain { idle(); online.isEnabled.takeIf { it } }
        assertFalse(online.isChecked)
        // After the switch-off, the server's record for this user reads state "1".
        assertEquals("1", StoreRoutes.store(api.state, user.id).state)
    }

    /**
     * Each awaitMain try moves the main looper's clock on by 100 ms and runs what became due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun automaticClosingStartsAtElevenPm() {
        val user = api.signInApp()
        val page = open()
        val autoOffline = page.findViewById<SwitchCompat>(R.id.autoOfflineSwitch)
        assertFalse(autoOffline.isChecked)

        autoOffline.performClick()
        api.awaitMain { idle(); autoOffline.isEnabled.takeIf { it } }
        // Turning automatic closing on fills in 23:00 on screen and stores hour 23, minute 0 on
        // the server.
        assertEquals("23:00", page.findViewById<TextView>(R.id.autoOfflineTime).text.toString())
        val store = StoreRoutes.store(api.state, user.id)
        assertEquals(listOf<Any?>(true, 23, 0), listOf(store.autoOffline, store.hour, store.minute))
    }

    /** Opens the store settings by their icon on the store tab's shelf and waits for the store to show. */
    private fun open(): StoreSettingsActivity {
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        // The filter keeps only the icon that has a size and lies on the pager's shown page, so a
        // copy on a page held off screen is not touched.
        val icon = api.awaitMain { idle(); shownViews(main.window.decorView, ImageView::class.java).firstOrNull { it.id == R.id.shelfStoreSettingsIcon && it.isShownWithSize() && onShownPage(it) } }
        clickable(icon).performClick()
        // The settings start is only recorded, so the test checks the intent's target and builds
        // that activity itself.
        val next = api.awaitMain { idle(); shadowOf(main).nextStartedActivity }
        assertEquals(StoreSettingsActivity::class.java.name, next.component?.className)
        val page = Robolectric.buildActivity(StoreSettingsActivity::class.java, next).setup().get()
        val name = page.findViewById<TextView>(R.id.storeName)
        // An empty name means the store has not loaded yet; the placeholder text counts as loaded.
        api.awaitMain { idle(); name.text.toString().takeIf { it.isNotEmpty() } }
        return page
    }
}
