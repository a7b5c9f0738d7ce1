package com.netease.buff.entry

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.tradeCenter.view.TradeItemView
import com.netease.buff.tradeCenter.view.TradesView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import qe.AppSession
import server.ServerState
import server.postAnnouncement
import server.sendNotice

/**
 * The main screen's own jobs, from the launcher: the trades drawer lists the pending offers, the
 * server's announcement shows once (and the launch prompt in its place once it was read), and the
 * counts of new notifications are fetched at once when the launch config asks for it.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun storeTabsTradesButtonOpensTheDrawerOnThePendingOffers() {
        val user = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val trade = ServerState.Trade(api.state.newId("T"), user.id, "2", 1, listOf(goods.id to api.state.newId("A")))
        api.state.trades[trade.id] = trade
        val main = api.startMainFromLauncher()

        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        val tradesButton = api.awaitMain { idleFor(100); main.findViewById<View>(R.id.storeContainer).findViewById<View>(R.id.toolbarIcon1)?.takeIf { it.isShown } }
        idleFor(1000)
        tradesButton.performClick()
        settle(main)

        assertTrue(main.isTradesDrawerOpen())
        val row = api.awaitMain { idleFor(100); shownViews(main.findViewById<TradesView>(R.id.tradesView), TradeItemView::class.java).firstOrNull() }
        assertEquals(goods.name, row.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun announcementShowsOnceThenTheLaunchPromptShowsInItsPlace() {
        api.state.postAnnouncement("csgo", "A1", "The market closes for maintenance tonight", buttonText = "Noted")
        api.state.launchConfig.notification = mapOf("prompt_text" to mapOf("id" to "P1", "message" to "Trade offers now expire sooner", "button_noted" to "OK"))
        // The config an earlier start fetched.
        api.execute(AppConfigRequest())

        api.startMainFromLauncher()
        val announcement = awaitDialog()
        assertEquals("The market closes for maintenance tonight", messageOf(announcement))
        announcement.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertEquals(listOf("A1"), AppSession.readAnnouncementIds)

        api.startMainFromLauncher()
        val prompt = awaitDialog()
        assertEquals("Trade offers now expire sooner", messageOf(prompt))
    }

    @Test
    fun launchConfigsNotificationCheckFetchesTheNewMessageCountsAtOnce() {
        val user = api.signInApp()
        api.state.sendNotice(user, "system", "Welcome", "Your account is ready")
        // The config an earlier start fetched, within the hour, so the main screen does not fetch it again.
        api.execute(AppConfigRequest())
        MainActivity.refreshThrottle.execute { }

        val main = api.startMainFromLauncher()

        // The clock stands still: only the check at start, not the refresh 3 s after resuming, can bring the count.
        val meBadge = main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).findViewById<View>(R.id.indicator)
        api.awaitMain { meBadge.takeIf { it.visibility == View.VISIBLE } }
    }

    /** Lets the drawer's slide finish: the clock moves on, and one draw lets the drawer read its finished slide. */
    private fun settle(main: MainActivity) {
        idleFor(1000)
        val root = main.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), Bitmap.Config.ARGB_8888)))
        idleFor(100)
    }

    /** The dialog shown last, once the main screen's delayed loads (3 s after start) have shown one. */
    private fun awaitDialog(): AlertDialog = api.awaitMain { idleFor(500); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    private fun messageOf(dialog: AlertDialog): String = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
}
