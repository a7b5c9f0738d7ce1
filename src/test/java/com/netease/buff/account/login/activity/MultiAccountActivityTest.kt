/*
 * Checks the accounts page that LoginNavigator.startMultiAccountLogin opens from a host screen.
 * Two sign-ins through the api rule leave both accounts kept on the device. The page is built from
 * the intent the host recorded, and its rows are read as TextViews from accountList. Tapping the
 * row that is not current must finish the page and leave that account in PersistentConfig.
 * tearDown signs out after the test.
 */
package com.netease.buff.account.login.activity

import android.widget.LinearLayout
import android.widget.TextView
import app.listing.router.LoginNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The accounts page lists the accounts kept on the device, the current one marked, and tapping another switches to it. */
@RunWith(RobolectricTestRunner::class)
class MultiAccountActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun tappingAnotherKeptAccountSwitchesToIt() {
        val ann = api.signInApp(nickname = "Ann", mobile = "10000000011")
        // Bob signs in last, and the assertion below expects his row to carry the check mark as
        // the current account.
        api.signInApp(nickname = "Bob", mobile = "10000000012")
        val host = hostScreen()
        LoginNavigator.startMultiAccountLogin(host)
        val page = Robolectric.buildActivity(MultiAccountActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(100)
        val list = page.findViewById<LinearLayout>(R.id.accountList)
        // Every child of accountList is cast to TextView, so a view of any other type in the list
        // fails here.
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        // The rows are compared as sets, so their order is not checked.
        assertEquals(setOf("Bob ✓", "Ann"), rows.map { it.text.toString() }.toSet())

        rows.first { it.text.toString() == "Ann" }.performClick()

        // The wait ends once the page is finishing, which is the sign that the switch went
        // through.
        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals(ann.id, PersistentConfig.currentUserId)
        assertEquals("Ann", PersistentConfig.user!!.nickname)
    }
}
