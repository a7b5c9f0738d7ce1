/*
 * Tests the first feedback form, which is opened through FeedbackRouter.startFeedbackSubmit. Each
 * test fills the form's fields, taps submit and reads FeedbackRoutes' list on the server. The
 * history test then opens FeedbackHistoryActivity from the router's list intent and waits for the
 * feedback and the server's end line. The picture test picks a picture through the add-photo
 * picker and compares the bytes the server stored with the picked file.
 */
package com.netease.buff.feedback.ui.activity.origin

import android.app.Activity
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.answerPicker
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.qrPicture
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import router.FeedbackRouter
import server.FeedbackRoutes

/**
 * The first version of feedback: the form sends the user's text, and a picked picture uploaded
 * first, to the server, which then lists it in the user's feedback history, ended by the server's
 * end line; a blank text is refused on the device.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun aSentFeedbackShowsInTheHistory() {
        api.signInApp()
        val form = openForm()
        form.findViewById<TextView>(R.id.description).text = "The market tab froze"
        form.findViewById<TextView>(R.id.email).text = "me@example.com"
        form.findViewById<android.view.View>(R.id.submit).performClick()

        // Waits until the server holds exactly one feedback.
        val sent = api.awaitMain { idleFor(100); FeedbackRoutes.feedbacks(api.state).singleOrNull() }
        assertEquals("The market tab froze" to "me@example.com", sent.content to sent.contact)
        // Waits for the form to close itself, then checks it returned RESULT_OK.
        api.awaitMain { idleFor(100); form.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)

        val history = Robolectric.buildActivity(FeedbackHistoryActivity::class.java,
            FeedbackRouter.createFeedbackListIntent(hostScreen())).setup().get()
        api.awaitText(history, "The market tab froze")
        // The end line counts the feedbacks shown, here the one just sent.
        api.awaitText(history, "That is all of your 1 feedback")
        // The empty-history text must not be shown next to the listed feedback.
        assertEquals(null, findText(history, history.getString(R.string.history_empty)))
    }

    @Test
    fun aPictureIsUploadedWithTheFeedback() {
        api.signInApp()
        val form = openForm()
        val picture = qrPicture("the frozen market tab")
        form.findViewById<android.view.View>(R.id.addPhoto).performClick()
        // Answers the picker that the add-photo tap opened with the picture file.
        answerPicker(form, picture)
        form.findViewById<TextView>(R.id.description).text = "The market tab froze"
        form.findViewById<TextView>(R.id.email).text = "me@example.com"
        // Gives the picked picture time to be taken in before the submit tap.
        idleFor(500)

        form.findViewById<android.view.View>(R.id.submit).performClick()

        val sent = api.awaitMain { idleFor(100); FeedbackRoutes.feedbacks(api.state).singleOrNull() }
        // The image is an absolute URL on the test server; removing the base URL, without its
        // trailing slash, leaves a path that starts with a slash, which is the key of
        // api.state.images.
        val path = sent.images.single().substringAfter(api.baseUrl.trimEnd('/'))
        // Compared as lists, because arrays compare by identity.
        assertEquals(picture.readBytes().toList(), api.state.images[path]!!.toList())
    }

    @Test
    fun aBlankFeedbackIsNotSent() {
        api.signInApp()
        val form = openForm()
        form.findViewById<TextView>(R.id.description).text = "   "
        form.findViewById<android.view.View>(R.id.submit).performClick()
        // A fixed idle, since no request is expected.
        idleFor(500)

        // The refusal shows the feedback_error_description text as a toast, and the server's list
        // stays empty.
        assertEquals(form.getString(R.string.feedback_error_description), ShadowToast.getTextOfLatestToast())
        assertTrue(FeedbackRoutes.feedbacks(api.state).isEmpty())
    }

    /** The form as the router opens it, after the click debounce's first half second. */
    private fun openForm(): FeedbackActivity {
        val host = hostScreen()
        FeedbackRouter.startFeedbackSubmit(host, null, null)
        val form = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(1000)
        return form
    }
}
