package market.buff.account_login.ui

import android.view.View
import android.widget.EditText
import app.endpoints.BroadcastMessenger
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
 * An answer "Email Not Set" opens the e-mail registration screen over the screen in front; the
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

    /** The screen in front hears the server's "Email Not Set" (as ApiRequest passes it on) and opens the registration. */
    private fun openFromEmailNotSet(): RegistrationEmailActivity {
        val host = hostScreen()
        BroadcastMessenger.sendCode("Email Not Set", "Please set an e-mail address", "")
        val intent = api.awaitMain { idleFor(100); shadowOf(host).nextStartedActivity }
        assertEquals(RegistrationEmailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(RegistrationEmailActivity::class.java, intent).setup().get().also { idleFor(100) }
    }
}
