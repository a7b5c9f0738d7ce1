/*
 * Drives the feedback composer under Robolectric against the local API server that the rule holds.
 * Each test launches the composer's link through EntryLauncher from a host screen and builds the
 * composer from the intent the launcher started. It then sets the description, taps submit and
 * polls the server's feedback list until the sent feedback or reply shows up. tearDown resets
 * FeedbackConfig.content and signs out, so one test's draft or session never reaches the next.
 */
package com.netease.buff.feedback.ui.activity.newVersion

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.userinfo.config.FeedbackConfig
import com.netease.buff.R
import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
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
import org.robolectric.shadows.ShadowToast
import server.FeedbackRoutes

/**
 * The feedback centre's composer, as its links open it: a verified user's feedback is held by the
 * server, a reply joins the thread of the feedback it answers, an empty text is refused on the
 * device, and an unverified user is sent to log in instead.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackComposeAndReplyActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        FeedbackConfig.content = ""
        signOutApp()
    }

    @Test
    fun aComposedFeedbackIsHeldByTheServer() {
        val me = api.signInApp()
        me.realName = "Zhang San"
        // Staff reply to the account's address, as the composer sends no contact here.
        me.email = "me@example.com"
        // Refreshes the account after the name and address are set, so the app's copy carries
        // them; the unverified test below signs in without a real name and is sent to log in.
        api.execute(UserRequest())
        val composer = open(Entry(type = Entry.Type.FEEDBACK_COMPOSE.value, params = "{}"))

        send(composer, "Prices lag behind")

        // singleOrNull stays null while there are zero feedbacks, and also if there are more than
        // one, so the wait holds until exactly one feedback is on the server.
        val sent = api.awaitMain { idleFor(100); FeedbackRoutes.feedbacks(api.state).singleOrNull() }
        assertEquals(me.id to "Prices lag behind", sent.userId to sent.content)
        // takeIf turns a false isFinishing into null, so this waits until the composer closes
        // itself after the send.
        api.awaitMain { idleFor(200); composer.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(composer).resultCode)
    }

    @Test
    fun aReplyJoinsTheThreadOfItsFeedback() {
        val me = api.signInApp()
        // The seeded feedback is marked "replied" and has no replies, so the reply's effect on
        // both its state and its replies can be seen.
        val first = FeedbackRoutes.Feedback(api.state.newId("F"), me.id, "Prices lag behind", "", emptyList(), null, state = "replied")
        FeedbackRoutes.feedbacks(api.state) += first
        val composer = open(replyEntry(first.id))

        send(composer, "Still lagging today")

        assertEquals("Still lagging today", api.awaitMain { idleFor(100); first.replies.singleOrNull() })
        assertEquals("no_reply", first.state)
        // Still one feedback, so the reply was added to the existing one and not filed as a new
        // feedback.
        assertEquals(1, FeedbackRoutes.feedbacks(api.state).size)
        api.awaitMain { idleFor(200); composer.isFinishing.takeIf { it } }
    }

    @Test
    fun anEmptyReplyIsNotSent() {
        val me = api.signInApp()
        val first = FeedbackRoutes.Feedback(api.state.newId("F"), me.id, "Prices lag behind", "", emptyList(), null, state = "replied")
        FeedbackRoutes.feedbacks(api.state) += first
        val composer = open(replyEntry(first.id))

        // Text made only of spaces counts as empty.
        send(composer, "   ")
        // A fixed idle rather than a wait, since nothing is meant to reach the server.
        idleFor(500)

        assertEquals(composer.getString(R.string.feedback_description_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(first.replies.isEmpty())
        assertFalse(composer.isFinishing)
    }

    @Test
    fun anUnverifiedUserIsSentToLogInInsteadOfTheComposer() {
        api.signInApp()
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.FEEDBACK_COMPOSE.value, params = "{}"))
        // The launcher starts the login screen in place of the composer; a launch that starts
        // nothing fails the test on the null component.
        assertEquals("com.netease.buff.account.login.activity.LoginActivity", shadowOf(host).nextStartedActivity.component!!.className)
    }

    /**
     * origin_id in the entry's JSON params names the feedback that the reply joins.
     */
    private fun replyEntry(originId: String) = Entry(type = Entry.Type.FEEDBACK_REPLY.value, params = """{"origin_id":"$originId"}""")

    /** Opens the composer as the link [entry] does, past the click guard's first second. */
    private fun open(entry: Entry): FeedbackComposeAndReplyActivity {
        val host = hostScreen()
        // The launch has to report success, and the composer is then built from the intent it
        // started.
        assertTrue(EntryLauncher.launch(host, entry))
        val composer = Robolectric.buildActivity(FeedbackComposeAndReplyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(1000)
        return composer
    }

    private fun send(composer: Activity, text: String) {
        composer.findViewById<TextView>(R.id.description).text = text
        composer.findViewById<View>(R.id.submit).performClick()
    }
}
