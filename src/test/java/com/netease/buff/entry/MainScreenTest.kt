package com.netease.buff.entry

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.startMainFromLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qe.AppSession
import java.time.Duration

/** The app starts as its launcher starts it: the splash hands on to the main screen, whose market tab shows the server's goods,
 * asks for an update when the text config needs a newer version, and opens the trades drawer. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun launcherLandsOnTheMainScreenWithFiveTabsAndTheMarketsGoods() {
        val main = api.startMainFromLauncher()
        val root = main.window.decorView
        // The market tab's list shows rows once the server's goods have arrived.
        val rows = api.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shownRows(root).takeIf { it > 0 } }

        assertEquals(5, main.findViewById<ViewGroup>(R.id.bottomNavigation).childCount)
        assertTrue(rows > 0)
    }

    @Test
    fun textConfigAboveThisVersionShowsTheUpdatePromptUntilConfirmed() {
        api.state.launchConfig.texts["min_app_version"] = 999
        api.state.launchConfig.texts["update_prompt"] = mapOf("id" to "update", "message" to "Please update the app", "button_noted" to "Update")
        // The config an earlier start fetched (the splash fetches it while its logo plays).
        api.execute(AppConfigRequest())
        api.startMainFromLauncher()

        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(prompt.isShowing)
        assertEquals("Please update the app", prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(999, AppSession.dismissedUpdateVersion)
    }

    @Test
    fun tradesDrawerOpensOnItsActionAndOnItsBroadcast() {
        val main = api.startMainFromLauncher()
        assertFalse(main.isTradesDrawerOpen())
        MainActivity.sendOpenTradeCenterBroadcast()
        settle(main)
        assertTrue(main.isTradesDrawerOpen())

        val fromAction = Robolectric.buildActivity(MainActivity::class.java, Intent(main, MainActivity::class.java).setAction("TRADE_CENTER")).setup().get()
        settle(fromAction)
        assertTrue(fromAction.isTradesDrawerOpen())
    }

    @Test
    fun tradeCenterActionStillShowsTheMarketTabBehindTheDrawer() {
        val main = api.startMainFromLauncher()
        val fromAction = Robolectric.buildActivity(MainActivity::class.java, Intent(main, MainActivity::class.java).setAction("TRADE_CENTER")).setup().get()
        val market = fromAction.findViewById<View>(R.id.marketContainer)
        // The market tab's list shows the server's goods behind the open drawer.
        api.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shownRows(market).takeIf { it > 0 } }
        settle(fromAction)
        assertTrue(fromAction.isTradesDrawerOpen())
    }

    /**
     * Lets the drawer's slide finish: the clock moves on, and one draw (Robolectric draws nothing by
     * itself) lets the drawer read its finished slide.
     */
    private fun settle(main: MainActivity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = main.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()
    }


    /** The rows shown by the visible lists under [view]. */
    private fun shownRows(view: View): Int = when {
        view.visibility != View.VISIBLE -> 0
        view is RecyclerView -> view.childCount
        view is ViewGroup -> (0 until view.childCount).sumOf { shownRows(view.getChildAt(it)) }
        else -> 0
    }
}
