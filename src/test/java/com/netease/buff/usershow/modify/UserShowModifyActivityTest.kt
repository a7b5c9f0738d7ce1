/*
 * Tests editing a user show from its detail page against the rule's in-process server. The detail
 * page's first toolbar icon starts the modify activity for a result. The editor's goods row starts
 * the picker for a result, and the test plays the picker's reply back to the editor by hand. After
 * a new description is typed and publish is tapped, the test checks the server's show object,
 * confirms the done dialog and parses the editor's result intent.
 */
package com.netease.buff.usershow.modify

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.listing.router.ActivityNavigator
import com.netease.buff.R
import com.netease.buff.usershow.detail.UserShowDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.usershow.publish.UserShowPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.addUserShow

/** Editing my user show from its page's edit button: a goods swapped through the picker and a new description are saved on the server and handed back. */
@RunWith(RobolectricTestRunner::class)
class UserShowModifyActivityTest {

    /**
     * The server state holds the show being edited; its goodsIds and description are read back
     * after the save.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun swappedGoodsAndDescriptionAreSaved() {
        val me = api.signInApp("Shower")
        // Both goods come from the rule's seeded state; first throws if none matches.
        val rifle = api.state.goods.values.first { it.name.startsWith("AK-47") }
        val sniper = api.state.goods.values.first { it.name.startsWith("AWP") }
        val show = api.state.addUserShow(me, "csgo", "My rifle", listOf(rifle.id))
        val host = hostScreen()
        ActivityNavigator.openUserShowDetail(host, show.id)
        val page = Robolectric.buildActivity(UserShowDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitText(page, "My rifle")
        page.findViewById<android.view.View>(R.id.toolbarIcon1).performClick()
        // The detail page starts the editor for a result, so the intent is read from that start.
        val editor = Robolectric.buildActivity(UserShowModifyActivity::class.java, shadowOf(page).nextStartedActivityForResult.intent)
            .setup().get()

        val row = rowOf(api.awaitText(editor, rifle.name))
        idleFor(1_000) // a tap right at start-up would count as a repeat of the last one
        row.performClick()
        // The goods row's click starts the picker for a result; the recorded start is read and
        // consumed here.
        val pick = shadowOf(editor).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(UserShowPickerActivity::class.java, pick.intent).setup().get()
        rowOf(api.awaitText(picker, sniper.name)).performClick()
        // The same intent goes back so the request code matches and the editor swaps in the
        // sniper.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // Waits until the editor shows the swapped goods before the description is changed.
        api.awaitText(editor, sniper.name)
        editor.findViewById<EditText>(R.id.titleEdit).setText("Sniper day")
        editor.findViewById<android.view.View>(R.id.publish).performClick()

        // show is the server's own object, changed in place by the save; the goods list must be
        // exactly the sniper.
        api.awaitMain { idleFor(50); show.goodsIds.takeIf { it == listOf(sniper.id) } }
        assertEquals("Sniper day", show.description)
        // The save ends in an AlertDialog; the editor's result intent is read only after its
        // positive button and an idle.
        val done = api.awaitMain { idleFor(50); ShadowDialog.getLatestDialog() as? AlertDialog }
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor()
        // parseResult gives null when the result has no saved show, and !! then fails the test.
        val saved = UserShowModifyActivity.parseResult(shadowOf(editor).resultIntent)!!
        assertEquals(listOf(sniper.id), saved.userShow.goods.map { it.goodsId })
    }
}
