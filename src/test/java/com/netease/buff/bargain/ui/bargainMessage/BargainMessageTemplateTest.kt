/*
 * Checks the bargain message template screen against templates seeded directly into the fake
 * server's state. The screen opens the way its caller opens it, through
 * BargainMessageTemplateActivity.start with a stub launchable that only captures the intent. The
 * captured intent is then built into the activity. The pick callback given to start is what the
 * test asserts on, and message texts are found by walking the view tree for messageText views.
 */
package com.netease.buff.bargain.ui.bargainMessage

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.bargain.network.model.BargainMessageItem
import com.netease.buff.testing.ApiServerRule
import com.netease.ps.sparrow.activity.ActivityLaunchable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ServerState
import java.time.Duration

/** The bargain message templates offer the side's passed messages, with the highest bargain so far filled in, and hand the picked one back. */
@RunWith(RobolectricTestRunner::class)
class BargainMessageTemplateTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun passedTemplatesAreOfferedAndThePickedOneHandedBack() {
        api.signIn()
        // The placeholder is replaced by the highest price handed to the screen, 88.00 here,
        // giving "Would you take 88.00?".
        message("buyer", "Would you take [[history_highest_bargain_price]]?", "passed")
        message("buyer", "Best I can do", "passed")
        // The pending template and the seller's template must both stay out of the buyer's list.
        message("buyer", "Not reviewed yet", "pending")
        message("seller", "Sorry, too low", "passed")

        val picked = mutableListOf<BargainMessageItem>()
        val screen = open("buyer", "88.00") { picked += it }
        // Retries until at least one template text has been laid out.
        val texts = api.awaitMain { idle(100); messageTexts(screen.window.decorView).takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Would you take 88.00?", "Best I can do"), texts.map { it.text.toString() })

        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idle(600)
        (texts[0].parent as View).performClick()
        idle(100)
        // The callback given to start() delivers the picked item with its placeholder already
        // filled in.
        assertEquals("Would you take 88.00?", picked.single().text)
        // Picking a template also closes the screen.
        assertTrue(screen.isFinishing)
    }

    private fun message(mode: String, text: String, state: String) {
        val message = ServerState.BargainMessage(api.state.newId("M"), mode, text, state)
        // Stored under its own id, so each call adds a distinct template.
        api.state.bargainMessages[message.id] = message
    }

    /** Opens the screen as a bargain sheet's "templates" row does, and returns it. */
    private fun open(mode: String, highestPrice: String?, onPicked: (BargainMessageItem) -> Unit): BargainMessageTemplateActivity {
        val app = RuntimeEnvironment.getApplication()
        var started: Intent? = null
        val launchable = object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = app
            // Records the intent instead of starting anything; open() builds the activity from it,
            // and the !! fails if start() launched nothing.
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
        }
        BargainMessageTemplateActivity.start(launchable, mode, highestPrice, object : BargainMessageTemplateActivity.TemplateSelectCallback {
            override fun onSelected(data: BargainMessageItem) = onPicked(data)
        })
        return Robolectric.buildActivity(BargainMessageTemplateActivity::class.java, started!!).setup().get()
    }

    private fun messageTexts(view: View): List<TextView> = when {
        view is TextView && view.id == R.id.messageText -> listOf(view)
        // Walks depth first, so texts come back in layout order, which the list comparison relies
        // on.
        view is ViewGroup -> (0 until view.childCount).flatMap { messageTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Advances the main looper's clock by the given time, running whatever falls due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
