/*
 * Exercises the account settings page the way a user reaches it, from the settings hub, with the
 * test API server rule holding the server's state. Each test signs in and builds the hub. It then
 * taps the hub's account settings row and builds the account page from the intent Robolectric
 * recorded, since started activities are not launched on their own. The first test follows the
 * mobile account row to a web page whose URL is built from the user id and the login SDK's product
 * name. The second follows the avatar row, which copies the bound Steam profile's avatar into both
 * the server's user record and the app's stored account.
 */
package com.netease.buff.settings_account.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import auth.NeLoginConfigHolder
import com.netease.buff.R
import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.PersistentConfig
import com.netease.buff.entry.WebActivity
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.steamAvatars

/**
 * The account settings, opened from the settings hub, show the account; the mobile account row asks
 * the server for the account service's page, which it hands out for the login SDK's token, and opens it.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun mobileAccountOpensTheAccountServicesPageForTheLoginSdksToken() {
        val user = api.signInApp(nickname = "Ann")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // Waits past the click guard and lets the hub's views settle before the row is looked up.
        idleFor(1000)
        // The user touches the row that reads Account settings.
        val row = findText(settings, settings.getString(R.string.settings_row_account_settings))!!
        // The row must be shown with a real size, so the tap lands on something a user could
        // actually touch.
        assertTrue(row.isShownWithSize())
        // The tap goes to the clickable view that holds the row's text, as a user's touch would.
        clickable(row).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(AccountSettingsActivity::class.java.name, intent.component!!.className)
        val account = Robolectric.buildActivity(AccountSettingsActivity::class.java, intent).setup().get()
        idleFor(100)
        assertEquals("Ann", account.findViewById<TextView>(R.id.nickname).text.toString())

        idleFor(1000)
        account.findViewById<View>(R.id.mobileAccount).performClick()
        // The page URL comes back from a server request, so the test polls until the started
        // intent appears.
        val page = api.awaitMain { idleFor(100); shadowOf(account).nextStartedActivity }
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // Both query values come from state the test controls: the signed-in user's id and the
        // product name the login SDK config holds.
        assertEquals("https://account.example/urs/mobile?user=${user.id}&product=${NeLoginConfigHolder.getProductName()}", page.getStringExtra("url"))
    }

    @Test
    fun avatarTappedTakesTheSteamProfilesAvatarFreeTheFirstTime() {
        val user = api.signInApp(nickname = "Ann")
        user.steamId = "76561198000000001"
        // The server maps this Steam id to an avatar path, and the sync is expected to copy that
        // path.
        api.state.steamAvatars.avatars[user.steamId!!] = "/images/steam/ann.png"
        // The app knows the Steam profile that the user bound.
        api.execute(UserRequest())
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        idleFor(1000)
        settings.findViewById<View>(R.id.accountSettings).performClick()
        val account = Robolectric.buildActivity(AccountSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        idleFor(1000)

        account.findViewById<View>(R.id.avatarBlock).performClick()
        // Only a dialog that is still showing counts, so a dismissed dialog from earlier cannot be
        // picked up.
        val confirm = api.awaitMain { idleFor(100); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // The message must be the one saying no points are needed, since this is the user's first
        // avatar sync.
        assertEquals(account.getString(R.string.syncAvatarPointsNoNeed), confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The app's stored user is polled until it carries the new avatar. After that, the
        // server's record must hold the same path.
        api.awaitMain { idleFor(100); PersistentConfig.user?.avatar?.takeIf { it == "/images/steam/ann.png" } }
        assertEquals("/images/steam/ann.png", user.avatar)
    }
}
