package com.netease.buff.userCenter.qiyu

import android.os.Looper
import app.like.QiYuUtils
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.settings.SettingsActivity
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The customer-service entry opens the service chat for the signed-in user, signed in at the
 * service with the account the server gives; with nobody signed in the launcher says it failed.
 */
@RunWith(RobolectricTestRunner::class)
class QiYuLauncherActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun customerServiceEntryOpensTheChatForTheSignedInUser() {
        val user = api.signInApp()
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Entry(type = Entry.Type.QI_YU_CUSTOMER_SERVICE.value, title = "Help").launch(host)
        val launcherIntent = shadowOf(host).nextStartedActivity
        assertEquals(QiYuLauncherActivity::class.java.name, launcherIntent.component!!.className)

        val launcher = Robolectric.buildActivity(QiYuLauncherActivity::class.java, launcherIntent).setup().get()
        val chat = api.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shadowOf(launcher).nextStartedActivity }

        assertEquals(ServiceMessageActivity::class.java.name, chat.component!!.className)
        assertEquals("Help", chat.getStringExtra("title"))
        assertEquals("cs_${user.id}", Unicorn.getUserInfo().userId)
    }

    @Test
    fun withNobodySignedInTheLauncherSaysItFailedAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        // Opened over a shown screen of the app: the launcher asks for its toast in onCreate, before it is itself in front,
        // and a toast shows only while a screen is (with none yet in the test's JVM, the toast was dropped).
        hostScreen()
        val launcher = Robolectric.buildActivity(QiYuLauncherActivity::class.java, QiYuUtils.buildLaunchIntent(app, null)).setup().get()

        assertTrue(launcher.isFinishing)
        assertEquals(app.getString(R.string.qiyu_launch_failed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(launcher).nextStartedActivity)
    }
}
