package market.buff.account_login.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.netease.buff.feedback.ui.activity.origin.FeedbackActivity
import router.FeedbackRouter
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * An answer "Email Not Set" (a feedback sent with no address to reply to) opens the e-mail
 * registration screen over the screen in front; the
 * address saved there becomes the account's on the server and in the app, and one the server
 * refuses leaves the account without one.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationEmailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun emailNotSetOpensTheScreenAndTheSavedAddressBecomesTheAccounts() {
        val user = api.signInApp()
        val screen = openFromEmailNotSet()

        screen.findViewById<EditText>(R.id.emailEditText).setText("ann@example.com")
        screen.findViewById<View>(R.id.submit).performClick()

        api.awaitMain { idleFor(100); screen.isFinishing.takeIf { it } }
        assertEquals("ann@example.com", user.email)
        assertEquals("ann@example.com", PersistentConfig.user!!.email)
    }

    @Test
    fun anAddressTheServerRefusesIsNotSaved() {
        val user = api.signInApp()
        val screen = openFromEmailNotSet()

        screen.findViewById<EditText>(R.id.emailEditText).setText("ann.example.com")
        screen.findViewById<View>(R.id.submit).performClick()

        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == "ann.example.com is not an e-mail address" } }
        assertFalse(screen.isFinishing)
        assertNull(user.email)
        assertNull(PersistentConfig.user!!.email)
    }

    /**
     * A feedback sent without a contact address while the account has none: the server answers
     * "Email Not Set", and the form in front opens the registration.
     */
    private fun openFromEmailNotSet(): RegistrationEmailActivity {
        val host = hostScreen()
        FeedbackRouter.startFeedbackSubmit(host, null, null)
        val form = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(1000)
        form.findViewById<TextView>(R.id.description).text = "Where is my item?"
        form.findViewById<View>(R.id.submit).performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(form).nextStartedActivity }
        assertEquals(RegistrationEmailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(RegistrationEmailActivity::class.java, intent).setup().get().also { idleFor(100) }
    }
}
