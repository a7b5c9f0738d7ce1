package app.push

import android.app.NotificationManager
import android.content.Intent
import com.netease.buff.entry.AboutActivity
import com.netease.buff.entry.SplashActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.pushDevices

/**
 * Pushes: once the app is up, this device's push id is registered on the server for the accounts
 * logged in on it (the current one as primary); a push is shown as a notification that, opened,
 * goes through the splash to the page its extension names.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun deviceIsRegisteredForEveryAccountOnItTheCurrentOneAsPrimary() {
        val first = api.signInApp("First", "10000000011")
        val second = api.signInApp("Second", "10000000012")

        api.startMainFromLauncher()

        val pushId = api.awaitMain { PushService.getDevId() }
        val device = api.awaitMain { idleFor(100); api.state.pushDevices[pushId]?.takeIf { it.primary == second.id } }
        assertEquals(listOf(first.id), device.others)
    }

    @Test
    fun openedPushGoesThroughTheSplashToItsPage() {
        // The push client hands the push to the app's receiver, which shows it as a notification.
        val app = RuntimeEnvironment.getApplication()
        AppPushReceiver().onReceive(app, Intent()
            .putExtra("title", "Notice").putExtra("msg", "Read me")
            .putExtra("ext", """{"type":"system_message","page":"about"}"""))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Notice", shadowOf(notification).contentTitle)

        // Opening it starts the splash, which opens the page the push's extension names.
        val opened = shadowOf(notification.contentIntent).savedIntent
        val splash = Robolectric.buildActivity(SplashActivity::class.java, opened).setup().get()

        api.awaitMain {
            idleFor(200)
            generateSequence { shadowOf(splash).nextStartedActivity }.firstOrNull { it.component?.className == AboutActivity::class.java.name }
        }
    }
}
