/*
 * Checks that the Me tab's system and trade message rows open MessengerActivity on the matching
 * page, each showing a notice of its kind from the fake server. The test signs in, sends one
 * notice of each kind, fetches the app config and starts main from the launcher. openFromRow then
 * finds a row by title, clicks its clickable ancestor and builds the started screen. pagerOf polls
 * for the screen's first shown ViewPager so its current item can be checked.
 */
package com.netease.buff.messenger.ui

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.netease.buff.R
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.entry.MainActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.sendNotice

/** The Me tab's system and trade message rows open the messenger at their lists, which show the server's messages of the kind. */
@RunWith(RobolectricTestRunner::class)
class MessageListsTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun meTabsMessageRowsOpenTheSystemAndTradeLists() {
        val user = api.signInApp()
        api.state.sendNotice(user, "system", "Welcome", "Your account is ready")
        api.state.sendNotice(user, "trade", "Item sold", "AK-47 | Redline was sold")
        // The config an earlier start fetched.
        api.execute(AppConfigRequest())
        val main = api.startMainFromLauncher()
        // The Me tab is reached by its position, child 4 of the bottom navigation.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()

        val system = openFromRow(main, "System messages")
        api.awaitText(system, "Your account is ready")
        // The system list must open on pager item 2 and the trade list on item 3.
        assertEquals(2, pagerOf(system).currentItem)

        val trade = openFromRow(main, "Trade messages")
        api.awaitText(trade, "AK-47 | Redline was sold")
        assertEquals(3, pagerOf(trade).currentItem)
    }

    /** Taps the Me tab's row titled [title] and shows the screen it opens. */
    private fun openFromRow(main: MainActivity, title: String): MessengerActivity {
        // Idles 1000 ms before the row is looked for.
        idleFor(1000)
        var row: View = api.awaitText(main, title)
        // Walks up from the title text to the first ancestor that has a click listener. The cast
        // throws if the climb passes the top of the view tree first.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // Polls until the click has started an activity.
        val intent = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        assertEquals(MessengerActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MessengerActivity::class.java, intent).setup().get()
    }

    /**
     * Yields the first shown ViewPager, polling until one exists.
     */
    private fun pagerOf(screen: MessengerActivity): ViewPager =
        api.awaitMain { idleFor(100); shownViews(screen.window.decorView, ViewPager::class.java).firstOrNull() }
}
