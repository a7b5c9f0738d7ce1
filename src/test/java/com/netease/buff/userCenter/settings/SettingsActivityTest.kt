/*
 * Drives SettingsActivity and the screens it starts under Robolectric, against the fake API server
 * held by the rule. The tests seed that server's state and later read it back. Users are signed in
 * either through the rule or through the real login screen, and the settings open either directly
 * or from the main screen's Me tab. Rows are tapped through click, and started intents are read
 * from the shadow of the activity that started them. Work done off the main thread is waited for
 * with awaitMain: its block idles the main looper and returns null until its condition holds.
 */
package com.netease.buff.userCenter.settings

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listing.router.LoginNavigator
import app.push.PushService
import app.usercenter.UserFragment
import com.netease.buff.R
import com.netease.buff.account.login.activity.LoginActivity
import com.netease.buff.account.login.activity.MultiAccountActivity
import com.netease.buff.entry.MainActivity
import com.netease.buff.entry.WebActivity
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.core.PersistentConfig
import features.AppFeatureFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.pushDevices
import java.io.File
import java.time.Duration

/**
 * The settings hub shows the WeChat follow state and opens the follow page, opens the Steam
 * settings from its Steam account row, logs the user out (on the server and the push service too),
 * switching to another account kept on the device if there is one, and switches to a kept account
 * where the user's plan allows several. Signed out, it offers no log
 * out, asks for a login before the privacy page, and opens the third-party data page.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Holds the fake API server for each test. Tests seed users and meta into api.state, then read
     * back its sessions and push devices.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Signing out after each test keeps a session from carrying over into the next one.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun hubShowsTheWeChatFollowStateAndOpensTheFollowPage() {
        api.signInApp()
        val settings = openSettings()

        val status = settings.findViewById<TextView>(R.id.weChatInviteStatus)
        val notFollowed = settings.getString(R.string.we_chat_not_followed)
        // The follow state comes from the server, so the label is awaited until it reads the
        // not-followed string before the row is tapped.
        api.awaitMain { idle(); status.text.toString().takeIf { it == notFollowed } }
        click(settings.findViewById(R.id.wechatOA))

        assertEquals(WeChatInviteActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSteamAccountRowOpensTheSteamSettings() {
        api.signInApp()
        val settings = openSettings()

        click(settings.findViewById(R.id.steamAccountManage))

        // The Steam settings screen is matched by its class name as a string.
        assertEquals("com.netease.buff.settings_steam.ui.SolreLinActivity", shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun confirmedLogOutEndsTheSessionUnbindsThePushesClearsTheCachesAndReturnsToTheMainScreen() {
        val user = api.signInApp()
        // The session id is kept before logging out, so the server can be checked to have dropped
        // exactly this session.
        val session = PersistentConfig.currentSessionId!!
        val main = api.startMainFromLauncher()
        val pushId = api.awaitMain { PushService.getDevId() }
        // The push device must first be listed on the server with this user as primary. Only then
        // does a null primary at the end show an unbinding by the log out, rather than a binding
        // that never happened.
        api.awaitMain { idle(); api.state.pushDevices[pushId]?.takeIf { it.primary == user.id } }
        // A file written in the cache directory must be gone after the log out, which shows the
        // caches were cleared.
        val cached = File(main.cacheDir, "answers").apply { writeText("kept for the account") }
        val settings = openSettingsFromMeTab(main)
        // The user touches the row that reads Log out.
        val logout = findText(settings, settings.getString(R.string.settings_row_log_out))!!
        // The row must be shown with a non-zero size, so a user could actually touch it.
        assertTrue(logout.isShownWithSize())

        click(clickable(logout))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertFalse(AppFeatureFlags.isLoggedIn())
        // generateSequence drains started intents until none is left, so the MainActivity start is
        // found even if other screens were started before it.
        assertTrue(generateSequence { shadowOf(settings).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name })
        assertFalse(cached.exists())
        // The server's sessions and push devices are read under the lock on api.state, and waited
        // for, because the log-out requests reach the server after the looper idles.
        api.awaitMain { idle(); synchronized(api.state) { (session !in api.state.sessions && api.state.pushDevices[pushId]?.primary == null).takeIf { it } } }
    }

    @Test
    fun switchAccountRowOpensTheKeptAccountsWhereATapSwitches() {
        val ann = api.state.addUser("Ann", "10000000011")
        val bob = api.state.addUser("Bob", "10000000012")
        // Their plan allows several accounts on a device; the login fetches that switch.
        listOf(ann, bob).forEach { api.state.userMeta[it.id] = mutableMapOf("app_multi_account" to true, "app_multi_account_bind_count" to 2) }
        logIn(ann.mobile)
        // Bob logs in last, and tapping Ann afterwards must make her the current user.
        logIn(bob.mobile)
        val settings = openSettingsFromMeTab(api.startMainFromLauncher())
        val row = settings.findViewById<View>(R.id.switchAccount)
        // With the multi-account meta set for both users, the switch row must be visible.
        assertEquals(View.VISIBLE, row.visibility)

        click(row)
        // Each screen in this chain is built from the intent its predecessor started: settings,
        // then login, then the kept accounts.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        idle()
        click(login.findViewById(R.id.keptAccounts))
        val accounts = Robolectric.buildActivity(MultiAccountActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        idle()
        findText(accounts, "Ann")!!.performClick()

        // The switch is done once the login screen finishes; the accounts list must close too.
        api.awaitMain { idle(); login.isFinishing.takeIf { it } }
        assertEquals(ann.id, PersistentConfig.currentUserId)
        assertTrue(accounts.isFinishing)
    }

    /** Logs the account of [mobile] in on the login screen. */
    private fun logIn(mobile: String) {
        // A shown host screen gives LoginNavigator an activity to start the login from, and the
        // login screen is built from that intent.
        val host = hostScreen()
        LoginNavigator.startLogin(host)
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        login.findViewById<EditText>(R.id.loginMobile).setText(mobile)
        login.findViewById<View>(R.id.loginButton).performClick()
        // The login counts as done once the screen finishes after the server answers.
        api.awaitMain { idle(); login.isFinishing.takeIf { it } }
    }

    /** Opens the settings as the user does: the Me tab of the main screen, then its settings button. */
    private fun openSettingsFromMeTab(main: MainActivity): SettingsActivity {
        // Child 4 of the bottom navigation is the Me tab. Idling lets its UserFragment attach
        // before the settings button is looked up.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        idle()
        // single() fails the test unless exactly one UserFragment is attached.
        click(main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single().requireView().findViewById(R.id.settings))
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun logOutWithASecondAccountKeptSwitchesToIt() {
        val kept = api.signInApp(nickname = "Ann", mobile = "10000000011")
        // Ann signs in first and Bob second. When Bob logs out, Ann is the account left kept on
        // the device.
        api.signInApp(nickname = "Bob", mobile = "10000000012")
        val settings = openSettings()

        click(settings.findViewById(R.id.logout))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(kept.id, PersistentConfig.currentUserId)
        // The toast text is account_switched_to formatted with Ann's nickname.
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.account_switched_to, "Ann")))
    }

    @Test
    fun signedOutTheHubAsksForALoginBeforeThePrivacyPageButOpensTheThirdPartyPage() {
        val settings = openSettings()
        // Signed out, the log-out row is gone rather than merely disabled.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.logout).visibility)

        click(settings.findViewById(R.id.dataCollected))
        // The privacy page needs a login, so this tap starts LoginActivity, matched by its class
        // name.
        assertEquals("com.netease.buff.account.login.activity.LoginActivity", shadowOf(settings).nextStartedActivity.component!!.className)
        click(settings.findViewById(R.id.dataSharedTo3rdParty))
        val web = shadowOf(settings).nextStartedActivity

        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The URL is the fake server's base URL without its trailing slash plus the help path, so
        // the page points at that server.
        assertEquals(api.baseUrl.trimEnd('/') + "/static/help/third_party.html", web.getStringExtra("url"))
    }

    private fun openSettings(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()

    /** Taps [view] once the clock is past the app's double-tap guard. */
    private fun click(view: View) {
        // One second of main-looper time passes before each tap, so taps made in quick succession
        // are not dropped by the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    /**
     * Runs main-looper tasks due within the next 100 ms of its clock. Waits inside awaitMain call
     * it again until their condition holds.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
