/*
 * Exercises the Steam settings page against a local API server, opening it through deep-link
 * entries and seeding the server's Steam routes directly. Each test starts from a signed-in user
 * with a bound Steam id whose profile the app has refetched, then waits on view texts or toasts
 * before acting. Typed trade URLs and the API key are sent to the server and read back from the
 * user record or preferences. Auto-fill relies on a Steam login cookie set beforehand and ends
 * when the dialog's title marks it done.
 */
package com.netease.buff.settings_steam.ui

import android.widget.TextView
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.webkit.CookieManager
import server.SteamSettingsRoutes

/**
 * The Steam settings page (deep link `settings/steam`) shows the bound Steam id and whether its
 * inventory is public, and saves the trade URL the user types on the server; the server's refusal
 * of a malformed one is shown and nothing is saved. Auto-fill reads the trade URL and makes the
 * inventory public through the Steam login saved in the app; the API-key link (`settings/api_key`)
 * opens the page with the key field filled, and the key is saved.
 */
@RunWith(RobolectricTestRunner::class)
class SolreLinActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun boundAccountIsShownAndTheTypedTradeUrlIsSaved() {
        val user = signInWithSteam()
        // Marks this id's inventory public on the server; the privacy label must then reflect it.
        SteamSettingsRoutes.publicInventories(api.state) += "76561198000000001"
        val page = openPage()

        // Two waits in a row: the bound id must show, then the privacy label must read public.
        api.awaitMain { idleFor(100); page.findViewById<TextView>(R.id.steamId).text.takeIf { it.contains("76561198000000001") } }
        api.awaitMain { idleFor(100); page.findViewById<TextView>(R.id.steamPrivacyAction).text.takeIf { it == page.getString(R.string.settings_steam__privacy_public) } }

        // A trade URL the server is expected to accept; the same string must come back on the user
        // record.
        val tradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=39734273&token=AbC-12"
        page.findViewById<TextView>(R.id.tradeUrl).text = tradeUrl
        idleFor(1000)
        page.findViewById<android.view.View>(R.id.bindSteamTradeUrl).performClick()
        // Null until the server has stored a trade URL for the user.
        api.awaitMain { idleFor(100); user.tradeUrl }
        assertEquals(tradeUrl, user.tradeUrl)
    }

    @Test
    fun aTradeUrlTheServerRefusesIsNotSavedAndItsMessageShows() {
        val user = signInWithSteam()
        val page = openPage()
        api.awaitMain { idleFor(100); page.findViewById<TextView>(R.id.steamId).text.takeIf { it.contains("76561198000000001") } }

        // A URL outside the trade-offer form; the server's refusal message is expected as a toast.
        page.findViewById<TextView>(R.id.tradeUrl).text = "https://example.com/not-a-trade-url"
        idleFor(1000)
        page.findViewById<android.view.View>(R.id.bindSteamTradeUrl).performClick()
        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == "The trade URL is not valid" } }
        // The refusal leaves the user's trade URL null.
        assertEquals(null, user.tradeUrl)
    }

    @Test
    fun autoFillReadsTheTradeUrlAndMakesTheInventoryPublicFromTheSteamLogin() {
        val user = signInWithSteam()
        // The cookie's id matches the bound account.
        CookieManager.getInstance().setCookie("https://steamcommunity.com", "steamLoginSecure=76561198000000001%7C%7Csession")
        val page = openPage()
        // No public inventory is seeded here, so the privacy label starts as the set action.
        api.awaitMain { idleFor(100); page.findViewById<TextView>(R.id.steamPrivacyAction).text.takeIf { it == page.getString(R.string.settings_steam__privacy_set) } }
        idleFor(1000)

        page.findViewById<TextView>(R.id.autoFill).performClick()
        // Keeps the latest showing dialog so its views can still be read after the confirm tap.
        val dialog = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        idleFor(1000)
        dialog.findViewById<android.view.View>(R.id.positiveButton).performClick()

        val title = dialog.findViewById<TextView>(R.id.title)
        // The same dialog's title turning to done marks the end of the retrieval.
        api.awaitMain { idleFor(100); title.text.takeIf { it == page.getString(R.string.settings_steam__retrieve__title_done) } }
        // The expected URL is built from the trade token the server stored for this account rather
        // than a fixed value.
        assertEquals("https://steamcommunity.com/tradeoffer/new/?partner=39734273&token=${SteamSettingsRoutes.account(api.state, "76561198000000001").tradeToken}", user.tradeUrl)
        assertTrue("76561198000000001" in SteamSettingsRoutes.publicInventories(api.state))
        // The page's privacy label is updated in place, without reopening the page.
        assertEquals(page.getString(R.string.settings_steam__privacy_public), page.findViewById<TextView>(R.id.steamPrivacyAction).text.toString())
    }

    @Test
    fun theApiKeyLinkOpensTheKeyFieldFilledAndSavesIt() {
        val user = signInWithSteam()
        val host = hostScreen()
        // The entry's params carry the key as JSON; the page must show it in the field without any
        // typing.
        EntryLauncher.launch(host, Entry(type = Entry.Type.API_KEY_SETTINGS.value, params = "{\"api_key\":\"0123456789ABCDEF0123456789ABCDEF\"}"))
        val page = Robolectric.buildActivity(SolreLinActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val field = page.findViewById<TextView>(R.id.apiKey)
        assertTrue(field.isShown)
        assertEquals("0123456789ABCDEF0123456789ABCDEF", field.text.toString())
        idleFor(1000)

        page.findViewById<android.view.View>(R.id.saveApiKey).performClick()

        // Null until the key is stored in the user's preferences.
        api.awaitMain { idleFor(100); api.state.userPreferences[user.id]?.get("steam_api_key") }
        assertEquals("0123456789ABCDEF0123456789ABCDEF", api.state.userPreferences[user.id]!!["steam_api_key"])
        // The saved toast must then show.
        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == page.getString(R.string.settings_steam__apiKey_saved) } }
    }

    /** A signed-in user with a bound Steam account, known to the app. */
    private fun signInWithSteam() = api.signInApp().also {
        // Binds the id on the server, then reruns the user request so the app's copy of the user
        // carries it.
        it.steamId = "76561198000000001"
        api.execute(UserRequest())
    }

    /** The page as the deep link `settings/steam` opens it. */
    private fun openPage(): SolreLinActivity {
        val host = hostScreen()
        // Launches the settings/steam entry and builds the page from the intent it started on the
        // host.
        EntryLauncher.launch(host, Entry(type = Entry.Type.STEAM_SETTINGS.value))
        return Robolectric.buildActivity(SolreLinActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }
}
