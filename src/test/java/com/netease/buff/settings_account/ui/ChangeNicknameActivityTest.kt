/*
 * Tests the nickname change page against the test API server. openPage reaches the page through
 * the app's entry launcher and waits for the field to fill with the stored nickname. submit types
 * a name and taps save, and confirm accepts the dialog that the save opens. Each test then checks
 * the server's user record and, where the change goes through, the app's stored account. confirm
 * reads the latest dialog, so it must follow a submit that opened one.
 */
package com.netease.buff.settings_account.ui

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ServerState

/**
 * Changing the nickname saves it on the server and in the app's account; a change the server
 * refuses for its cooldown shows the rate-limit message, and a too-short name never leaves the page.
 */
@RunWith(RobolectricTestRunner::class)
class ChangeNicknameActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun confirmedNewNicknameIsSavedAndThePageCloses() {
        val user = api.signInApp(nickname = "Ann")
        val page = openPage()

        submit(page, "Annabel")
        confirm()

        // Waiting for the page to finish gives the save request time to complete before both
        // stores are checked.
        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals("Annabel", user.nickname)
        assertEquals("Annabel", PersistentConfig.user!!.nickname)
    }

    @Test
    fun aChangeWithinTheServersCooldownShowsTheRateLimitMessage() {
        val user = api.signInApp(nickname = "Ann")
        val page = openPage()
        // Marks the nickname as just changed, which puts the next change inside the server's
        // cooldown. It is set after openPage, so only the save request meets it.
        user.nicknameChangedAt = ServerState.now()

        submit(page, "Annabel")
        confirm()

        val limited = page.getString(R.string.change_nickname_rate_limited)
        // The toast count is polled because the toast appears only after the server answers.
        api.awaitMain { idleFor(100); ShadowToast.shownToastCount().takeIf { it > 0 } }
        assertEquals(limited, ShadowToast.getTextOfLatestToast())
        // The refused change leaves the server's nickname as it was.
        assertEquals("Ann", user.nickname)
    }

    @Test
    fun aTooShortNicknameIsRefusedOnThePage() {
        val user = api.signInApp(nickname = "Ann")
        val page = openPage()

        // A two-letter name must be flagged on the field itself, not through a dialog or a
        // request.
        submit(page, "Bo")

        assertEquals(page.getString(R.string.change_nickname_too_short), page.findViewById<TextInputLayout>(R.id.nicknameLayout).error)
        // With no dialog at all, the save never reached the confirm step.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("Ann", user.nickname)
    }

    /** Opens the page through its deep link, as the account settings do, once it shows the stored nickname. */
    private fun openPage(): ChangeNicknameActivity {
        val host = hostScreen()
        // The launcher resolves the entry type to this page and starts it on the host screen.
        // Robolectric records that intent instead of opening the page.
        EntryLauncher.launch(host, Entry(type = Entry.Type.CHANGE_NICKNAME.value))
        val page = Robolectric.buildActivity(ChangeNicknameActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val field = page.findViewById<EditText>(R.id.nicknameEditText)
        // An empty field means the stored nickname has not loaded yet; waiting here keeps a later
        // setText from being overwritten by the load.
        api.awaitMain { idleFor(100); field.text.toString().takeIf { it.isNotEmpty() } }
        return page
    }

    /** Types [nickname] and taps the save button once past the app's double-tap guard. */
    private fun submit(page: ChangeNicknameActivity, nickname: String) {
        page.findViewById<EditText>(R.id.nicknameEditText).setText(nickname)
        // Waits one second to get past the double-tap guard, then idles after the tap so the
        // dialog or the field error can appear.
        idleFor(1000)
        page.findViewById<View>(R.id.submit).performClick()
        idleFor(100)
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
    }
}
